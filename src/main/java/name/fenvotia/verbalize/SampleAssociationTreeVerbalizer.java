/*
 * Implements the verbalizer by returning the tree's toString() text unchanged, so the output is
 * whatever AssociationTree produces.
 */
package name.fenvotia.verbalize;

import name.fenvotia.alg.AssociationTree;

/**
 * （一个简单的）AssociationTree自然语言生成器
 */
public class SampleAssociationTreeVerbalizer implements AssociationTreeVerbalizer{
	/**
	 * 简单将AssociationTree的toString()方法返回的字符串返回
	 * 生成的句子（或片段）
	 */
	public String generateText(AssociationTree tree) {
		return tree.toString();
	}
}

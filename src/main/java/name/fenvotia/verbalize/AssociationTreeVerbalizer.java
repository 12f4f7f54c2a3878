package name.fenvotia.verbalize;

import name.fenvotia.alg.AssociationTree;

/**
 * 将关联树语言化为自然语言
 */
public interface AssociationTreeVerbalizer {
	/**
	 * 由给定的关联树生成对应自然语言的句子
	 * @param tree
	 * @return 生成的句子
	 */
	public String generateText(AssociationTree tree);
}

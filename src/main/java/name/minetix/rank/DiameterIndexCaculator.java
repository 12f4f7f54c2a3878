/*
 * Scores an association tree by its own diameter, returned as a double with no further scaling.
 */
package name.minetix.rank;

import name.fenvotia.alg.AssociationTree;

/**
 * the index of diameter caculator
 * 
 */
public class DiameterIndexCaculator implements IndexCaculator {

	@Override
	public double caculateIndex(AssociationTree inputTree) {
		return inputTree.getDiameter();
	}

}

/*
 * Common contract that reduces an association tree to a single numeric score.
 */
package name.minetix.rank;

import name.fenvotia.alg.AssociationTree;

public interface IndexCaculator {
	public double caculateIndex(AssociationTree inputTree);
}

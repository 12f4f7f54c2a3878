/*
 * An Oracle stub whose Query returns 0 for every source and target pair.
 */
package name.fenvotia.test;

import name.fenvotia.oracle.Oracle;

public class TestOracle implements Oracle {

	public byte Query(int source, int target) {
		return 0;
	}

}

/*
 * A class distance whose getDistance returns 0 for every pair of class ids.
 */
package name.fenvotia.mps;

import java.util.BitSet;
import java.util.HashMap;

public class JaccardClazzDistance extends ClazzDistances {

	private HashMap<Integer, BitSet> clazzInstanceMap = null;
	
	@Override
	public double getDistance(int clazzId1, int clazzId2){
		return 0d;
	}
}

package name.fenvotia.evaluation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Helpers of the pattern mining jobs; the bodies stand in PatternMiningAddition.
 */
public class PatternMining {

	/**
	 * "12,34,56," gives {12, 34, 56}.
	 */
	public static int[] transformQueryEntityIds(String ids) {
		return PatternMiningAddition.transformQueryEntityIds(ids);
	}

	/**
	 * Lines "instance type"; an instance on several lines keeps all its types.
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream inputStream) throws Exception {
		return PatternMiningAddition.getInstanceTypeMap(inputStream);
	}
}

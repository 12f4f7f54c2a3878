/*
 * Process-wide static store of integer distances keyed by two integers, plus counters and time
 * totals for oracle and cache use.
 */
package name.fenvotia.beans;

import java.util.HashMap;

public class DistanceCache {

	public static HashMap<Integer, HashMap<Integer, Integer>> distances = new HashMap<Integer, HashMap<Integer, Integer>>();
	// 预言机次数、预言机消耗时间、缓存次数、缓存消耗时间
	public static int oracleCount = 0;
	public static long oracleTime = 0L;
	public static int cacheCount = 0;
	public static long cacheTime = 0L;
}

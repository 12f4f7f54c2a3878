package name.fenvotia.agent;

import java.util.HashMap;

import name.fenvotia.beans.DistanceCache;
import name.fenvotia.oracle.Oracle;

/**
 * Asks an in-memory Oracle and keeps the answers in beans.DistanceCache, counting oracle calls
 * and cache hits with their times in nanoseconds. clearCache empties the cache and the counters.
 */
public class MemoryOracleAgent implements OracleAgent {

	private Oracle oracle;

	public MemoryOracleAgent(Oracle oracle) {
		this.oracle = oracle;
	}

	@Override
	public int queryDistance(int source, int target) {
		long start = System.nanoTime();
		HashMap<Integer, Integer> targets = DistanceCache.distances.get(source);
		if (targets != null) {
			Integer distance = targets.get(target);
			if (distance != null) {
				DistanceCache.cacheCount++;
				DistanceCache.cacheTime += System.nanoTime() - start;
				return distance;
			}
		} else {
			targets = new HashMap<Integer, Integer>();
			DistanceCache.distances.put(source, targets);
		}
		int distance = oracle.Query(source, target);
		targets.put(target, distance);
		DistanceCache.oracleCount++;
		DistanceCache.oracleTime += System.nanoTime() - start;
		return distance;
	}

	@Override
	public void clearCache() {
		DistanceCache.distances.clear();
		DistanceCache.oracleCount = 0;
		DistanceCache.oracleTime = 0L;
		DistanceCache.cacheCount = 0;
		DistanceCache.cacheTime = 0L;
	}
}

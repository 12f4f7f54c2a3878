/*
 * Checks the memory and database oracle agents against breadth-first distances on the sample
 * graph, and checks how each counts oracle calls, cache hits and misses through static counters.
 */
package name.fenvotia.agent;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Set;

import name.fenvotia.beans.DistanceCache;
import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.DefaultOracleTest;

import org.junit.Test;

/**
 * The memory and database oracle agents agree with BFS on the DBPedia2015-10 sample (the
 * database one reads DbUtils' default database, filled by db/setup.sh), and count their cache
 * hits and misses.
 */
public class OracleAgentsTest {

	private static final int[] SOURCES = { 830158, 709881, 792248, 3653830, 4792590, 122660, 2500001, 733850 };

	@Test
	public void bothAgentsGiveBfsDistances() throws Exception {
		Map<Integer, Set<Integer>> adj = DefaultOracleTest.adjacency("DBPedia2015-10/graph.txt");
		DefaultOracle oracle = new DefaultOracle();
		oracle.LoadIndex("DBPedia2015-10/oracle");
		OracleAgent memory = new MemoryOracleAgent(oracle);
		OracleAgent database = new DatabaseOracleAgent();
		for (int a : SOURCES) {
			Map<Integer, Integer> dist = DefaultOracleTest.bfs(adj, a);
			for (int b : adj.keySet()) {
				Integer d = dist.get(b);
				// Vertices the BFS never reaches are expected as 100.
				int expected = d == null ? 100 : d;
				assertEquals(a + "," + b, expected, memory.queryDistance(a, b));
				// The database agent gets the arguments swapped, so its distances must also be
				// symmetric.
				assertEquals(a + "," + b, expected, database.queryDistance(b, a));
			}
		}
		assertEquals(100, memory.queryDistance(830158, 1));
		assertEquals(100, database.queryDistance(1, 830158));
		memory.clearCache();
	}

	@Test
	public void memoryAgentCountsOracleCallsAndCacheHits() {
		DefaultOracle oracle = new DefaultOracle();
		oracle.LoadIndex("DBPedia2015-10/oracle");
		OracleAgent agent = new MemoryOracleAgent(oracle);
		agent.clearCache();
		// The first query misses and goes to the oracle, the repeat comes from the cache, and the
		// new pair misses again: two oracle calls, one hit.
		assertEquals(2, agent.queryDistance(830158, 709881));
		assertEquals(2, agent.queryDistance(830158, 709881));
		assertEquals(3, agent.queryDistance(792248, 709881));
		assertEquals(2, DistanceCache.oracleCount);
		assertEquals(1, DistanceCache.cacheCount);
		agent.clearCache();
		// Clearing resets the oracle counter and empties the shared distance map.
		assertEquals(0, DistanceCache.oracleCount);
		assertEquals(0, DistanceCache.distances.size());
	}

	@Test
	public void databaseAgentCountsCallsAndMisses() {
		DatabaseOracleAgent agent = new DatabaseOracleAgent();
		// The counters are static and other tests may already have moved them, so only the change
		// from these baselines is checked.
		int calls = DatabaseOracleAgent.distanceCacheBeanCallTime;
		int misses = DatabaseOracleAgent.distanceCacheBeanMissTime;
		assertEquals(2, agent.queryDistance(3653830, 3653833));
		assertEquals(2, agent.queryDistance(3653830, 3653833));
		agent.clearCache();
		assertEquals(2, agent.queryDistance(3653830, 3653833));
		// Three calls in all; the second hits the cache and clearCache makes the third miss again,
		// hence two misses.
		assertEquals(calls + 3, DatabaseOracleAgent.distanceCacheBeanCallTime);
		assertEquals(misses + 2, DatabaseOracleAgent.distanceCacheBeanMissTime);
	}
}

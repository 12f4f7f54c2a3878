/*
 * Checks that DefaultOracle, loaded from a data folder's oracle index, gives every pair of graph
 * vertices the same hop distance as a plain breadth-first search. adjacency builds an undirected
 * neighbour map from graph.txt, and bfs walks that map level by level. distance wraps bfs and
 * returns the sentinel 100 for pairs with no path. OracleJobsTest reuses these three helpers to
 * check other jobs.
 */
package name.fenvotia.oracle;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DefaultOracleTest {

	/**
	 * Undirected adjacency of a graph file, read independently of the code under test.
	 */
	public static Map<Integer, Set<Integer>> adjacency(String graphFile) throws IOException {
		Map<Integer, Set<Integer>> adj = new HashMap<Integer, Set<Integer>>();
		BufferedReader reader = new BufferedReader(new FileReader(graphFile));
		String line;
		while ((line = reader.readLine()) != null) {
			// Tokens are split on runs of spaces, and only the first two columns are read, so any
			// later column such as an edge label is ignored.
			String[] t = line.split(" +");
			int s = Integer.parseInt(t[0]), o = Integer.parseInt(t[1]);
			// Self-loops are dropped so that no vertex lists itself as a neighbour. A line like "5
			// 5" adds nothing, not even the vertex.
			if (s == o)
				continue;
			adj.computeIfAbsent(s, k -> new HashSet<Integer>()).add(o);
			adj.computeIfAbsent(o, k -> new HashSet<Integer>()).add(s);
		}
		reader.close();
		return adj;
	}

	/**
	 * Breadth-first hop distances from source (empty when source is not in the graph).
	 */
	public static Map<Integer, Integer> bfs(Map<Integer, Set<Integer>> adj, int source) {
		Map<Integer, Integer> dist = new HashMap<Integer, Integer>();
		// Without this check, adj.get(source) in the loop would give null for an unknown source.
		if (!adj.containsKey(source))
			return dist;
		dist.put(source, 0);
		List<Integer> frontier = new ArrayList<Integer>();
		frontier.add(source);
		while (!frontier.isEmpty()) {
			List<Integer> next = new ArrayList<Integer>();
			for (int u : frontier)
				for (int w : adj.get(u))
					if (!dist.containsKey(w)) {
						dist.put(w, dist.get(u) + 1);
						next.add(w);
					}
			frontier = next;
		}
		return dist;
	}

	/**
	 * The BFS distance, 100 when unreachable or unknown, as the oracles answer.
	 */
	public static int distance(Map<Integer, Set<Integer>> adj, int a, int b) {
		Integer d = bfs(adj, a).get(b);
		return d == null ? 100 : d;
	}

	private static void assertQueryIsBfs(String dir) throws IOException {
		DefaultOracle oracle = new DefaultOracle();
		oracle.LoadIndex(dir + "/oracle");
		Map<Integer, Set<Integer>> adj = adjacency(dir + "/graph.txt");
		for (int a : adj.keySet()) {
			Map<Integer, Integer> dist = bfs(adj, a);
			for (int b : adj.keySet()) {
				Integer d = dist.get(b);
				assertEquals(a + "," + b, d == null ? 100 : d, oracle.Query(a, b));
			}
			// Every vertex must be 100 away from id 1 in both directions, and 1 from itself. If 1
			// were a graph vertex, the inner loop would already demand 0 for (1,1), so this holds
			// only when 1 is absent from the file.
			assertEquals(100, oracle.Query(a, 1));
			assertEquals(100, oracle.Query(1, a));
		}
		assertEquals(100, oracle.Query(1, 1));
	}

	@Test
	public void dbpediaOracleGivesBfsDistances() throws IOException {
		assertQueryIsBfs("DBPedia2015-10");
	}

	@Test
	public void linkedmdbOracleGivesBfsDistances() throws IOException {
		assertQueryIsBfs("LinkedMDB");
	}
}

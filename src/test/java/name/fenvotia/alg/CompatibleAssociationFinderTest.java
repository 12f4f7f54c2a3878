/*
 * Checks CompatibleAssociationFinder's scalable run against the older AssociationFinder and across
 * pruning strategies: small built graphs with a breadth-first oracle pin the exact trees, the
 * sample graph checks that all strategies agree, and a last test reads what the run recorder
 * keeps.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.DefaultOracleBuilder;

import org.jgrapht.graph.DirectedMultigraph;
import org.junit.Test;

public class CompatibleAssociationFinderTest {

	static final Integer $ = AssociationNode.$;
	static final AssociationNode.NodeConstructStrategy ANVANCED = AssociationNode.NodeConstructStrategy.ANVANCED;

	/**
	 * Each row is source, target and relation id; vertices are added before the edge, and a
	 * repeated pair gives parallel edges.
	 */
	static MemoryGraphAgent graphOf(int[][] edges) {
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		for (int[] e : edges) {
			graph.addVertex(e[0]);
			graph.addVertex(e[1]);
			graph.addEdge(e[0], e[1], new IntegerEdge(e[0], e[1], e[2]));
		}
		return graph(graph);
	}

	static MemoryGraphAgent graph(DirectedMultigraph<Integer, IntegerEdge> graph) {
		return new MemoryGraphAgent(graph);
	}

	/** exact hop distances of the graph, 100 when unreachable */
	static OracleAgent bfsOracle(final MemoryGraphAgent graphAgent) {
		// Distances ignore edge direction, since the memory agent's neighbour lists hold incoming
		// and outgoing edges; on the path 1-2-3-4-5, 1 to 5 is 4.
		return new OracleAgent() {
			public int queryDistance(int source, int target) {
				List<Integer> level = Arrays.asList(source);
				// Seeding seen with the source keeps it out of later levels, so each vertex joins
				// the frontier once, at its shortest depth.
				Set<Integer> seen = new HashSet<Integer>(level);
				for (int d = 0; !level.isEmpty(); d++) {
					if (level.contains(target))
						return d;
					List<Integer> next = new ArrayList<Integer>();
					for (int v : level)
						for (int[] n : graphAgent.getNeighborInfo(v))
							if (seen.add(n[0]))
								next.add(n[0]);
					level = next;
				}
				// Reached when the frontier empties without meeting the target.
				return 100;
			}

			public void clearCache() {
			}
		};
	}

	static Set<List<Integer>> codes(PruningStrategy strategy, GraphAgent graphAgent, OracleAgent oracleAgent,
			int delta, int... queryEntities) {
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(strategy);
		Set<List<Integer>> codes = new HashSet<List<Integer>>();
		for (AssociationTree tree : finder.runAlgScalable(ANVANCED, graphAgent, oracleAgent, delta, queryEntities))
			codes.add(tree.getCanonicalCode());
		// The run's own count must equal the number of distinct codes, so no tree is returned
		// twice.
		assertEquals(finder.recorder.validAssociationNumber, codes.size());
		return codes;
	}

	/** the codes of AssociationFinder's trees, in the integer form */
	static Set<List<Integer>> oldCodes(PruningStrategy strategy, GraphAgent graphAgent, OracleAgent oracleAgent,
			int delta, int... queryEntities) {
		AssociationFinder finder = new AssociationFinder();
		finder.setRuningStrategy(strategy);
		Set<List<Integer>> codes = new HashSet<List<Integer>>();
		for (ValidAssociationTree tree : finder.runAlg(graphAgent, oracleAgent, delta, queryEntities)) {
			List<Integer> code = new ArrayList<Integer>();
			// The old finder gives its code as space-separated tokens; mapping "$" to the same
			// marker constant lets both kinds of code compare as equal lists.
			for (String token : tree.getCanonicalCode().split(" "))
				code.add(token.equals("$") ? $ : Integer.valueOf(token));
			codes.add(code);
		}
		return codes;
	}

	@Test
	public void theToyPathOfBSCPRN1TestGivesItsOneTree() {
		MemoryGraphAgent graphAgent = graphOf(new int[][] { { 1, 2, 10 }, { 2, 3, 10 }, { 3, 4, 10 }, { 4, 5, 10 } });
		Set<List<Integer>> expected = new HashSet<List<Integer>>();
		expected.add(Arrays.asList(1, 10, 2, 10, 3, 10, 4, 10, 5, $, $, $, $, $));
		for (PruningStrategy strategy : PruningStrategy.values()) {
			// For 1, 3 and 5 within delta 4 the whole path is the only tree, since 1 and 5 are 4
			// hops apart.
			assertEquals(expected, codes(strategy, graphAgent, bfsOracle(graphAgent), 4, 1, 3, 5));
			assertEquals(expected, oldCodes(strategy, graphAgent, bfsOracle(graphAgent), 4, 1, 3, 5));
			// With delta 3 the ends are too far apart, and every strategy finds nothing.
			assertEquals(0, codes(strategy, graphAgent, bfsOracle(graphAgent), 3, 1, 3, 5).size());
		}
		// BSC in the new finder and PRN in the old one give the same tree with no oracle at all.
		assertEquals(expected, codes(PruningStrategy.BSC, graphAgent, null, 4, 1, 3, 5));
		assertEquals(expected, oldCodes(PruningStrategy.PRN, graphAgent, null, 4, 1, 3, 5));
	}

	@Test
	public void parallelEdgesGiveOneTreeEach() {
		// test/SemiPathGetterTest's graph: 1 -> 2 twice (11, 12), 2 -> 3 -> 5 -> 6, 1 -> 7 -> 8, 2 -> 4
		MemoryGraphAgent graphAgent = graphOf(new int[][] { { 1, 7, 11 }, { 7, 8, 11 }, { 1, 2, 11 }, { 1, 2, 12 },
				{ 2, 3, 11 }, { 2, 4, 11 }, { 3, 5, 11 }, { 5, 6, 11 } });
		Set<List<Integer>> expected = new HashSet<List<Integer>>();
		// The path 1-2-3-5-6 has length 4; the two 1-to-2 edges give two trees differing only in
		// the first relation, and the branches to 4 and to 7-8 stay out.
		expected.add(Arrays.asList(1, 11, 2, 11, 3, 11, 5, 11, 6, $, $, $, $, $));
		expected.add(Arrays.asList(1, 12, 2, 11, 3, 11, 5, 11, 6, $, $, $, $, $));
		for (PruningStrategy strategy : PruningStrategy.values()) {
			assertEquals(expected, codes(strategy, graphAgent, bfsOracle(graphAgent), 4, 1, 6));
			assertEquals(expected, oldCodes(strategy, graphAgent, bfsOracle(graphAgent), 4, 1, 6));
		}
	}

	@Test
	public void everyStrategyFindsTheSameOnTheSample() {
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10", true));
		OracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build("./DBPedia2015-10"));
		int[][] queries = { { 830158, 709881 }, { 1562255, 1006369, 5845824 }, { 122660, 2490007 },
				{ 2100001, 2100002, 2100003 } };
		int[] sizes = new int[queries.length];
		for (int i = 0; i < queries.length; i++) {
			// For every delta from 2 to 6, PRN, PRN_1 and the old finder must return exactly BSC's
			// trees.
			for (int delta = 2; delta <= 6; delta++) {
				Set<List<Integer>> bsc = codes(PruningStrategy.BSC, graphAgent, oracleAgent, delta, queries[i]);
				assertEquals(bsc, codes(PruningStrategy.PRN, graphAgent, oracleAgent, delta, queries[i]));
				assertEquals(bsc, codes(PruningStrategy.PRN_1, graphAgent, oracleAgent, delta, queries[i]));
				assertEquals(bsc, oldCodes(PruningStrategy.PRN, graphAgent, oracleAgent, delta, queries[i]));
				if (delta == 4)
					sizes[i] = bsc.size();
			}
		}
		// At delta 4 the first, second and fourth queries must find trees, the second at least
		// five, and the third none, so the agreement is not only between empty sets.
		assertTrue(sizes[0] > 0 && sizes[1] >= 5 && sizes[3] > 0);
		assertEquals(0, sizes[2]);
	}

	@Test
	public void recorderTellsWhatTheRunDid() {
		MemoryGraphAgent graphAgent = graphOf(new int[][] { { 1, 2, 10 }, { 2, 3, 10 }, { 3, 4, 10 }, { 4, 5, 10 } });
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.PRN);
		finder.runAlgScalable(ANVANCED, graphAgent, bfsOracle(graphAgent), 4, 1, 3, 5);
		assertEquals(PruningStrategy.PRN, finder.recorder.runingStrategy);
		// Each id is followed by a comma; queryPathesNumber likewise holds one comma-terminated
		// number per query entity.
		assertEquals("1,3,5,", finder.recorder.queryEntityIDs);
		assertEquals(3, finder.recorder.queryEntityNumber);
		assertEquals(4, finder.recorder.delta);
		assertEquals(1, finder.recorder.validAssociationNumber);
		assertTrue(finder.recorder.queryPathesNumber.matches("(\\d+,){3}"));
		int oracleCalls = finder.recorder.oracleQueryTime;
		assertTrue(oracleCalls > 0 && finder.recorder.edgeNumber > 0);
		// a later run replaces the ids and counts but adds to the oracle calls
		finder.runAlgScalable(ANVANCED, graphAgent, bfsOracle(graphAgent), 2, 1, 3);
		assertEquals("1,3,", finder.recorder.queryEntityIDs);
		assertEquals(1, finder.recorder.validAssociationNumber);
		assertTrue(finder.recorder.oracleQueryTime > oracleCalls);
		// The plain runAlg leaves oracleQueryTime below the first run's count, so it does not add
		// to the earlier total as runAlgScalable does.
		finder.runAlg(ANVANCED, graphAgent, bfsOracle(graphAgent), 2, 1, 3);
		assertTrue(finder.recorder.oracleQueryTime < oracleCalls);
		assertEquals(false, finder.recorder.surpassLimit);

		// With a limit of one, the two parallel 1-to-2 edges allow two trees at delta 1; only one
		// is returned and surpassLimit is set.
		finder.associationLimit = 1;
		finder.setRuningStrategy(PruningStrategy.BSC);
		MemoryGraphAgent twoWays = graphOf(new int[][] { { 1, 2, 11 }, { 1, 2, 12 } });
		assertEquals(1, finder.runAlgScalable(ANVANCED, twoWays, null, 1, 1, 2).size());
		assertEquals(true, finder.recorder.surpassLimit);
	}
}

/*
 * Builds a seven-vertex graph and runs the BSC finder for query 1, 3, 5 at diameter 4. It then
 * checks the single tree's parsed triples, its diameter index and its degree index.
 */
package name.minetix.rank;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;
import org.junit.Test;

public class IndexCaculatorsTest {

	@Test
	public void indexesOfAFoundTree() {
		// 1 -> 2 -> 3 -> 4 -> 5 and 6 -> 2, 2 -> 7
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		// Each row is {from, to, label}.
		int[][] edges = { { 1, 2, 10 }, { 2, 3, 10 }, { 3, 4, 11 }, { 4, 5, 10 }, { 6, 2, 12 }, { 2, 7, 13 } };
		for (int[] e : edges) {
			graph.addVertex(e[0]);
			graph.addVertex(e[1]);
			graph.addEdge(e[0], e[1], new IntegerEdge(e[0], e[1], e[2]));
		}
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		List<AssociationTree> trees = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,
				new MemoryGraphAgent(graph), null, 4, 1, 3, 5);
		// Branches 6 and 7 join no query vertex, so only the path 1 to 5 remains.
		assertEquals(1, trees.size());

		DirectedMultigraph<Integer, IntegerEdge> triples = AssociationTreeParser.parseTree(trees.get(0));
		assertEquals(5, triples.vertexSet().size());
		assertEquals("[1 2 10, 2 3 10, 3 4 11, 4 5 10]", triples.edgeSet().toString());

		// Four edges lie on the path between 1 and 5.
		assertEquals(4.0, new DiameterIndexCaculator().caculateIndex(trees.get(0)), 0);
		// 2 has degree 4 in the graph, 4 has degree 2
		assertEquals(3.0, new MemoryDegreeIndexCaculator(graph, Arrays.asList(1, 3, 5)).caculateIndex(trees.get(0)), 0);
	}
}

/*
 * Builds a three-node directed multigraph and checks that AssociationFinderAPI, under BSC, returns
 * one node iterator per association between entities 1 and 3. Each node of an association gives
 * the canonical code of the subtree below it.
 */
package name.fenvotia.apis;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.ValidAssociationNode;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;
import org.junit.Test;

public class AssociationFinderAPITest {

	@Test
	public void iteratesTheNodesOfEachAssociation() {
		// 1 -> 2 twice (11, 12), 2 -> 3
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		graph.addVertex(1);
		graph.addVertex(2);
		graph.addVertex(3);
		graph.addEdge(1, 2, new IntegerEdge(1, 2, 11));
		// A second parallel edge from 1 to 2 with a different relation yields a second, distinct
		// association.
		graph.addEdge(1, 2, new IntegerEdge(1, 2, 12));
		graph.addEdge(2, 3, new IntegerEdge(2, 3, 13));
		AssociationFinderAPI api = new AssociationFinderAPI();
		api.SetRunningFlag(PruningStrategy.BSC);
		List<String> associations = new ArrayList<String>();
		// The arguments are no oracle agent, delta 2, and query entities 1 and 3.
		Iterator<Iterator<ValidAssociationNode>> trees = api.getAssociationsIterator(new MemoryGraphAgent(graph), null,
				2, 1, 3);
		while (trees.hasNext()) {
			Iterator<ValidAssociationNode> nodes = trees.next();
			String association = "";
			while (nodes.hasNext())
				association += nodes.next().getCanonicalCode() + " ";
			associations.add(association);
		}
		assertEquals(2, associations.size());
		// The end marker prints as Integer.MIN_VALUE in a List's toString.
		String $ = String.valueOf(Integer.MIN_VALUE);
		assertEquals(true, associations.contains("[1, 11, 2, 13, 3, " + $ + ", " + $ + ", " + $ + "] [2, 13, 3, " + $
				+ ", " + $ + "] [3, " + $ + "] "));
		assertEquals(true, associations.contains("[1, 12, 2, 13, 3, " + $ + ", " + $ + ", " + $ + "] [2, 13, 3, " + $
				+ ", " + $ + "] [3, " + $ + "] "));
		// With delta 1, the two-hop path from 1 to 3 is out of range, so no association is
		// returned.
		assertEquals(0, api.getAssociationsIterator(new MemoryGraphAgent(graph), null, 1, 1, 3).hasNext() ? 1 : 0);
	}
}

/*
 * Checks that ValidAssociationTree.newInstance, given a graph, a delta and the query entities,
 * returns a tree only for an acyclic graph whose leaves are query entities within delta hops. It
 * also checks the tree's canonical code, that trees of one shape share a subgroup key, and that
 * shifting reorders a node's sons.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;
import org.junit.Test;

public class ValidAssociationTreeTest {

	static UndirectedGraph<Integer, IntegerEdge> graphOf(int[][] edges) {
		// Each row is {source, target, relation}. SimpleGraph allows neither loops nor parallel
		// edges.
		UndirectedGraph<Integer, IntegerEdge> graph = new SimpleGraph<Integer, IntegerEdge>(IntegerEdge.class);
		for (int[] e : edges) {
			graph.addVertex(e[0]);
			graph.addVertex(e[1]);
			graph.addEdge(e[0], e[1], new IntegerEdge(e[0], e[1], e[2]));
		}
		return graph;
	}

	@Test
	public void onlyTreesWithQueryLeavesWithinDeltaAreValid() {
		int[][] star = { { 1, 2, 11 }, { 2, 3, 12 }, { 4, 3, 13 }, { 3, 5, 14 } };
		ValidAssociationTree tree = ValidAssociationTree.newInstance(graphOf(star), 3, 1, 4, 5);
		// An edge read against its direction gets a negated relation: the edge 4->3 with relation
		// 13 appears as -13 under node 3. The path 1-2-3-4 spans 3 hops, so delta 3 accepts it,
		// and delta 2 in the next line rejects it.
		assertEquals("1 11 2 12 3 -13 4 $ 14 5 $ $ $ $", tree.getCanonicalCode());
		assertNull(ValidAssociationTree.newInstance(graphOf(star), 2, 1, 4, 5));
		// leaf 5 is no query entity
		assertNull(ValidAssociationTree.newInstance(graphOf(star), 3, 1, 4));
		// a cycle, and a tree missing query entity 9
		assertNull(ValidAssociationTree.newInstance(graphOf(new int[][] { { 1, 2, 1 }, { 2, 3, 1 }, { 3, 1, 1 },
				{ 4, 5, 1 } }), 9, 1, 4, 5));
		// Entity 9 is not in the graph, so the tree cannot hold every query entity.
		assertNull(ValidAssociationTree.newInstance(graphOf(star), 3, 1, 4, 5, 9));
	}

	@Test
	public void treesOfOneShapeShareTheSubgroupKey() {
		ValidAssociationTree a = ValidAssociationTree.newInstance(graphOf(new int[][] { { 1, 2, 11 }, { 2, 3, 12 } }),
				4, 1, 3);
		ValidAssociationTree b = ValidAssociationTree.newInstance(graphOf(new int[][] { { 1, 7, 11 }, { 7, 3, 12 } }),
				4, 1, 3);
		assertEquals(false, a.getCanonicalCode().equals(b.getCanonicalCode()));
		assertEquals(a.getSubgroupKey(), b.getSubgroupKey());
		// The non-query middle node becomes 0 in the key, so the trees through 2 and through 7
		// share one key.
		assertEquals("1 11 0 12 3 $ $ $", a.getSubgroupKey());
	}

	@Test
	public void shiftingPutsTheSonsInCanonicalOrder() {
		ValidAssociationNode root = ValidAssociationNode
				.constructViaCanonicalCode(Arrays.asList("1", "5", "9", "$", "-3", "8", "$", "$"));
		assertEquals("1 -3 8 $ 5 9 $ $", ValidAssociationNode.getSchemaMinimalCodeViaShifting(root));
		assertEquals(Arrays.asList(1, -3, 8, AssociationNode.$, 5, 9, AssociationNode.$, AssociationNode.$),
				root.getCanonicalCode());
	}
}

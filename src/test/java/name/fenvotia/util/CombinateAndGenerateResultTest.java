/*
 * Feeds CombinationUtil.CombinateAndGenerateResult hand-built semi-paths, one list for each query
 * entity, and compares the canonical codes of the trees it returns. path builds each semi-path as
 * a Node chain whose outermost node is its last id. run gives every call a fresh TimeCounter and
 * an empty seen set. The tests check that duplicate combinations give one tree, that the limit and
 * delta cut the result, and that cycles and leaves that are not query entities are refused.
 */
package name.fenvotia.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;

import org.junit.Test;

public class CombinateAndGenerateResultTest {

	static final Integer $ = AssociationNode.$;

	/** a semi-path from its query entity, as SemiPathInitializer builds it: ids and signed relations */
	static Node path(int... idRelation) {
		// The chain starts from a node built from -1 alone, then the query entity with relation
		// -1. Each later (relation, id) pair wraps the previous node, so path(1, 11, 2) gives node
		// 2 via 11 on top of node 1.
		Node node = new Node(-1);
		node = new Node(idRelation[0], -1, node);
		// Pairs are read as relation then id, so the argument count must be odd.
		for (int i = 1; i < idRelation.length; i += 2)
			node = new Node(idRelation[i + 1], idRelation[i], node);
		return node;
	}

	static List<List<Integer>> run(int limit, int delta, int[] queryEntities, List<List<Node>> lists) {
		List<AssociationTree> result = new ArrayList<AssociationTree>();
		CombinationUtil.CombinateAndGenerateResult(limit, new TimeCounter(), result, new HashSet<List<Integer>>(),
				AssociationNode.NodeConstructStrategy.ANVANCED, lists, delta, queryEntities);
		List<List<Integer>> codes = new ArrayList<List<Integer>>();
		for (AssociationTree tree : result)
			codes.add(tree.getCanonicalCode());
		return codes;
	}

	@Test
	public void keepsValidTreesOnceEach() {
		// 1 and 5 meet at 3: 1 -> 2 -> 3 (1 -> 2 by 11 or 12) and 3 -> 4 -> 5 (twice the same path)
		List<Node> from1 = Arrays.asList(path(1, 11, 2, 11, 3), path(1, 12, 2, 11, 3));
		List<Node> from5 = Arrays.asList(path(5, -13, 4, -13, 3), path(5, -13, 4, -13, 3));
		// from1 has two distinct paths and from5 has two identical ones, so the four combinations
		// reduce to two trees, and the expected codes follow from1's order.
		List<List<Integer>> codes = run(10, 4, new int[] { 1, 5 }, Arrays.<List<Node>>asList(from1, from5));
		assertEquals(Arrays.asList(Arrays.asList(1, 11, 2, 11, 3, 13, 4, 13, 5, $, $, $, $, $),
				Arrays.asList(1, 12, 2, 11, 3, 13, 4, 13, 5, $, $, $, $, $)), codes);
		// A limit of 1 stops after the first tree.
		assertEquals(1, run(1, 4, new int[] { 1, 5 }, Arrays.<List<Node>>asList(from1, from5)).size());
		// Delta 3 is smaller than the four edges from 1 to 5 through 3, so no tree is kept.
		assertEquals(0, run(10, 3, new int[] { 1, 5 }, Arrays.<List<Node>>asList(from1, from5)).size());
	}

	@Test
	public void refusesCyclesAndLeavesThatAreNoQueryEntity() {
		// 1 -> 2 -> 3 and 2 -> 5: leaf 3 is no query entity
		assertEquals(0, run(10, 4, new int[] { 1, 5 },
				Arrays.<List<Node>>asList(Arrays.asList(path(1, 11, 2, 11, 3)), Arrays.asList(path(5, -11, 2, 11, 3))))
				.size());
		// 1 -> 2 -> 3 and 2 -> 5, 2 -> 4 -> 3: the cycle 2 3 4
		assertEquals(0, run(10, 6, new int[] { 1, 5 }, Arrays.<List<Node>>asList(Arrays.asList(path(1, 11, 2, 11, 3)),
				Arrays.asList(path(5, -11, 2, 11, 4, 11, 3)))).size());
		// 1 -> 2, and 3 <- 1 -> 2 once with the same relation 11 and once with another, 12
		List<Node> from3 = Arrays.asList(path(3, -14, 1, 12, 2), path(3, -14, 1, 11, 2));
		// With 2 as its own one-node path, only the combination whose 1 -> 2 edge uses 11 again
		// gives a tree. The 12 variant adds a second edge between 1 and 2 and is refused.
		assertEquals(Arrays.asList(Arrays.asList(1, 11, 2, $, 14, 3, $, $)), run(10, 2, new int[] { 1, 2, 3 },
				Arrays.<List<Node>>asList(Arrays.asList(path(1, 11, 2)), Arrays.asList(path(2)), from3)));
	}
}

/*
 * Builds association trees from canonical codes and checks that the codes round-trip, that a code
 * ignores the order of sons but not their relations, and that fathers, relations, the text form
 * and the diameter match the tree the code describes.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class AssociationTreeTest {

	static final Integer $ = AssociationNode.$;

	/** test/CodeParaphraser's first code */
	static final Integer[] PARAPHRASER = { 858030, 495, 652505, -558, 3141200, $, -119, 1126469, 558, 1666613, -640,
			4249892, $, $, $, $, $ };

	/**
	 * Code in, nodes and tree built, code out: an equal list means the input was already
	 * canonical.
	 */
	static List<Integer> codeOf(Integer[] code) {
		return AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(code)).getCanonicalCode();
	}

	@Test
	public void codesOfTheCodeBaseRoundTrip() {
		assertEquals(Arrays.asList(PARAPHRASER), codeOf(PARAPHRASER));
		// test/MultiPatternSelectorTester: A=1001, B=1002, C=1003, e=100, i1=2001, i2=2002
		Integer[] tree1 = { 1001, 100, 2001, 100, 1002, $, $, 100, 1003, $, $ };
		Integer[] tree5 = { 1001, 100, 2001, 100, 1002, $, $, 100, 2002, 100, 1003, $, $, $ };
		assertEquals(Arrays.asList(tree1), codeOf(tree1));
		assertEquals(Arrays.asList(tree5), codeOf(tree5));
	}

	@Test
	public void sonsInAnotherOrderGiveTheSameCode() {
		Integer[] swapped = { 858030, 495, 652505, -119, 1126469, 558, 1666613, -640, 4249892, $, $, $, -558, 3141200,
				$, $, $ };
		// The sons of 652505 listed in the other order still give the first code.
		assertEquals(Arrays.asList(PARAPHRASER), codeOf(swapped));
		Integer[] otherRelation = { 858030, 119, 652505, -558, 3141200, $, -119, 1126469, 558, 1666613, -640,
				4249892, $, $, $, $, $ };
		// Changing only the root's relation from 495 to 119 must change the code.
		assertEquals(false, codeOf(otherRelation).equals(codeOf(PARAPHRASER)));
	}

	@Test
	public void nodesKnowTheirFatherAndRelation() {
		AssociationTree tree = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(PARAPHRASER));
		Iterator<AssociationNode> iterator = tree.getDFSIterator();
		List<String> visited = new ArrayList<String>();
		// The depth-first iterator yields the root first, and only the root has no father.
		AssociationNode root = iterator.next();
		assertNull(root.getFather());
		assertEquals(858030, root.getId());
		while (iterator.hasNext()) {
			AssociationNode node = iterator.next();
			visited.add(node.getFather().getId() + " " + node.getRelation() + " " + node.getId());
		}
		// Each node keeps the signed relation to its father, visited in the order the code lists
		// them.
		assertEquals(Arrays.asList("858030 495 652505", "652505 -558 3141200", "652505 -119 1126469",
				"1126469 558 1666613", "1666613 -640 4249892"), visited);
		// The longest path runs 858030, 652505, 1126469, 1666613, 4249892: four edges.
		assertEquals(4, tree.getDiameter());
		// Each edge is printed from source to target with a positive label, so -558 under 652505
		// prints as 3141200 558 652505.
		assertEquals("858030 495 652505\n3141200 558 652505\n1126469 119 652505\n1126469 558 1666613\n"
				+ "4249892 640 1666613\n", tree.toString());
	}

	@Test
	public void diameterIsTheLongestPath() {
		// A single node has diameter zero.
		assertEquals(0, AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(new Integer[] { 7, $ }))
				.getDiameter());
		// 1 - 2 - 3 and 2 - 4 - 5 - 6: the longest path 1..6 has 4 edges
		Integer[] code = { 1, 10, 2, 10, 3, $, 10, 4, 10, 5, 10, 6, $, $, $, $, $ };
		assertEquals(4, AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(code)).getDiameter());
	}
}

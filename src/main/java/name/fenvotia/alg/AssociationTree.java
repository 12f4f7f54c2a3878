/*
 * Wraps the root of an AssociationNode tree and derives views from it: a pre-order node list, a
 * canonical code cached on first request, the diameter, and an edge listing that restores each
 * edge's direction from the sign of its relation.
 */
package name.fenvotia.alg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * An association tree, rooted at a query entity.
 */
public class AssociationTree {

	private AssociationNode root;
	private List<Integer> canonicalCode;

	private AssociationTree(AssociationNode root) {
		this.root = root;
	}

	public static AssociationTree newInstance(AssociationNode root) {
		return new AssociationTree(root);
	}

	/** pre-order: the root first, then each son's subtree in turn */
	public Iterator<AssociationNode> getDFSIterator() {
		List<AssociationNode> order = new ArrayList<AssociationNode>();
		Deque<AssociationNode> stack = new ArrayDeque<AssociationNode>();
		stack.push(root);
		while (!stack.isEmpty()) {
			AssociationNode node = stack.pop();
			order.add(node);
			// Sons are pushed last to first, so the first son is popped, and listed, first.
			for (int i = node.sons.size() - 1; i >= 0; i--)
				stack.push(node.sons.get(i));
		}
		return order.iterator();
	}

	public List<Integer> getCanonicalCode() {
		// Computed once and kept, so the tree's nodes must not change after the first call.
		if (canonicalCode == null)
			canonicalCode = root.getCanonicalCode();
		return canonicalCode;
	}

	/** number of edges on the longest path between two vertices */
	public int getDiameter() {
		int[] result = new int[1];
		height(root, result);
		return result[0];
	}

	/**
	 * Returns the longest downward path from node in edges, and raises diameter[0] to the sum of
	 * its two tallest son heights. For a root with son a (which has son c) and son b, the heights
	 * 2 and 1 give 3, the path c-a-root-b.
	 */
	private static int height(AssociationNode node, int[] diameter) {
		int first = 0, second = 0;
		for (AssociationNode son : node.sons) {
			int h = height(son, diameter) + 1;
			if (h > first) {
				second = first;
				first = h;
			} else if (h > second) {
				second = h;
			}
		}
		diameter[0] = Math.max(diameter[0], first + second);
		return first;
	}

	/** one "subject predicate object" line per edge */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<AssociationNode> iterator = getDFSIterator();
		while (iterator.hasNext()) {
			AssociationNode node = iterator.next();
			if (node.getFather() == null)
				continue;
			if (node.getRelation() < 0)
				sb.append(node.getId() + " " + (-node.getRelation()) + " " + node.getFather().getId() + "\n");
			else
				sb.append(node.getFather().getId() + " " + node.getRelation() + " " + node.getId() + "\n");
		}
		return sb.toString();
	}
}

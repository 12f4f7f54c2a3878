package name.fenvotia.alg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.UndirectedGraph;

/**
 * A valid association: a tree holding every query entity, whose leaves are all query entities and
 * whose diameter is at most delta. It is rooted at the first query entity.
 */
public class ValidAssociationTree {

	private ValidAssociationNode root;
	private List<Integer> queryEntities = new ArrayList<Integer>();

	private ValidAssociationTree() {
	}

	public static ValidAssociationTree newInstance(UndirectedGraph<Integer, IntegerEdge> graph, int[] queryEntities) {
		return newInstance(graph, Integer.MAX_VALUE, queryEntities);
	}

	/** null when the graph is not a valid association */
	public static ValidAssociationTree newInstance(UndirectedGraph<Integer, IntegerEdge> graph, int delta,
			int... queryEntities) {
		ValidAssociationTree tree = new ValidAssociationTree();
		for (int queryEntity : queryEntities) {
			if (!graph.containsVertex(queryEntity))
				return null;
			tree.queryEntities.add(queryEntity);
		}
		if (graph.edgeSet().size() != graph.vertexSet().size() - 1)
			return null;
		for (Integer vertex : graph.vertexSet()) {
			if (graph.degreeOf(vertex) <= 1 && !tree.queryEntities.contains(vertex))
				return null;
		}
		// depth-first from the first query entity; a vertex met twice means a cycle
		tree.root = new ValidAssociationNode(queryEntities[0], 0, null);
		Set<Integer> visited = new HashSet<Integer>();
		visited.add(tree.root.id);
		Deque<ValidAssociationNode> stack = new ArrayDeque<ValidAssociationNode>();
		stack.push(tree.root);
		while (!stack.isEmpty()) {
			ValidAssociationNode node = stack.pop();
			for (IntegerEdge edge : graph.edgesOf(node.id)) {
				int neighbor = edge.getSource() == node.id ? edge.getTarget() : edge.getSource();
				if (node.father != null && neighbor == node.father.id)
					continue;
				if (!visited.add(neighbor))
					return null;
				int relation = edge.getSource() == node.id ? edge.getEdge() : -edge.getEdge();
				stack.push(new ValidAssociationNode(neighbor, relation, node));
			}
		}
		if (visited.size() != graph.vertexSet().size())
			return null;
		if (tree.getDiameter() > delta)
			return null;
		return tree;
	}

	private int getDiameter() {
		int[] result = new int[1];
		height(root, result);
		return result[0];
	}

	private static int height(ValidAssociationNode node, int[] diameter) {
		int first = 0, second = 0;
		for (ValidAssociationNode son : node.sons) {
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

	public ValidAssociationNode getStartNodes() {
		return root;
	}

	/** pre-order, root first */
	public Iterator<ValidAssociationNode> getDFSIterator() {
		List<ValidAssociationNode> order = new ArrayList<ValidAssociationNode>();
		Deque<ValidAssociationNode> stack = new ArrayDeque<ValidAssociationNode>();
		stack.push(root);
		while (!stack.isEmpty()) {
			ValidAssociationNode node = stack.pop();
			order.add(node);
			for (int i = node.sons.size() - 1; i >= 0; i--)
				stack.push(node.sons.get(i));
		}
		return order.iterator();
	}

	/** the canonical code as tokens joined by spaces, "$" closing each vertex */
	public String getCanonicalCode() {
		return ValidAssociationNode.toCodeString(root.getCanonicalCode());
	}

	/**
	 * The code with every id but the query entities written as 0: trees that can share a pattern
	 * share this key.
	 */
	public String getSubgroupKey() {
		return ValidAssociationNode.toCodeString(root.getCode(queryEntities));
	}
}

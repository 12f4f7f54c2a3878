package name.fenvotia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;

public class CombinationUtil {

	/**
	 * The Cartesian product: every list that takes one element from each input list, in order.
	 * An empty input list gives no combination.
	 */
	public static <T> List<List<T>> getCombinateResult(List<List<T>> lists) {
		if (lists == null || lists.isEmpty())
			throw new IllegalArgumentException("no list to combine");
		List<List<T>> result = new ArrayList<List<T>>();
		result.add(new ArrayList<T>());
		for (List<T> list : lists) {
			List<List<T>> next = new ArrayList<List<T>>();
			for (List<T> prefix : result) {
				for (T element : list) {
					List<T> combination = new ArrayList<T>(prefix);
					combination.add(element);
					next.add(combination);
				}
			}
			result = next;
		}
		return result;
	}

	/**
	 * Takes one semi-path end node per query entity, in every combination, and unites the paths up
	 * to their query entities. A union that is a tree whose leaves are all query entities, with
	 * diameter at most delta, becomes an AssociationTree rooted at queryEntities[0]; it is added to
	 * result when its code is not in canonicalCodeSet yet. Stops once result holds limit trees.
	 * Construction and checking times are added to tc in nanoseconds.
	 */
	public static void CombinateAndGenerateResult(int limit, TimeCounter tc, List<AssociationTree> result,
			Set<List<Integer>> canonicalCodeSet, AssociationNode.NodeConstructStrategy strategy,
			List<List<Node>> lists, int delta, int[] queryEntities) {
		if (lists == null || lists.isEmpty())
			throw new IllegalArgumentException("no list to combine");
		for (List<Node> list : lists) {
			if (list.isEmpty())
				return;
		}
		Set<Integer> queryEntitySet = new HashSet<Integer>();
		for (int queryEntity : queryEntities)
			queryEntitySet.add(queryEntity);
		int[] index = new int[lists.size()];
		while (result.size() < limit) {
			long start = System.nanoTime();
			// vertex -> (neighbour -> relation seen from the vertex: > 0 for vertex->neighbour)
			Map<Integer, Map<Integer, Integer>> adjacency = new LinkedHashMap<Integer, Map<Integer, Integer>>();
			boolean isTree = true;
			int edgeNumber = 0;
			for (int i = 0; i < lists.size() && isTree; i++) {
				Node node = lists.get(i).get(index[i]);
				neighbours(adjacency, node.id);
				while (node.father != null && node.father.id != -1) {
					Map<Integer, Integer> fatherNeighbours = neighbours(adjacency, node.father.id);
					Integer relation = fatherNeighbours.get(node.id);
					if (relation == null) {
						fatherNeighbours.put(node.id, node.relation);
						neighbours(adjacency, node.id).put(node.father.id, -node.relation);
						edgeNumber++;
					} else if (relation != node.relation) {
						// two different edges between one pair of vertices
						isTree = false;
						break;
					}
					node = node.father;
				}
			}
			tc.constructTime += System.nanoTime() - start;

			start = System.nanoTime();
			isTree = isTree && edgeNumber == adjacency.size() - 1;
			if (isTree) {
				for (Map.Entry<Integer, Map<Integer, Integer>> entry : adjacency.entrySet()) {
					if (entry.getValue().size() <= 1 && !queryEntitySet.contains(entry.getKey())) {
						isTree = false;
						break;
					}
				}
			}
			tc.checkTime += System.nanoTime() - start;

			if (isTree) {
				start = System.nanoTime();
				List<Integer> code = new ArrayList<Integer>();
				appendCode(adjacency, queryEntities[0], null, code);
				AssociationTree tree = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(code));
				tc.constructTime += System.nanoTime() - start;

				start = System.nanoTime();
				if (tree.getDiameter() <= delta && canonicalCodeSet.add(tree.getCanonicalCode()))
					result.add(tree);
				tc.checkTime += System.nanoTime() - start;
			}

			// next combination
			int i = lists.size() - 1;
			while (i >= 0 && ++index[i] == lists.get(i).size()) {
				index[i] = 0;
				i--;
			}
			if (i < 0)
				return;
		}
	}

	private static Map<Integer, Integer> neighbours(Map<Integer, Map<Integer, Integer>> adjacency, int vertex) {
		Map<Integer, Integer> neighbours = adjacency.get(vertex);
		if (neighbours == null) {
			neighbours = new HashMap<Integer, Integer>();
			adjacency.put(vertex, neighbours);
		}
		return neighbours;
	}

	/** a code of the tree below vertex, sons in any order */
	private static void appendCode(Map<Integer, Map<Integer, Integer>> adjacency, int vertex, Integer father,
			List<Integer> code) {
		code.add(vertex);
		for (Map.Entry<Integer, Integer> entry : adjacency.get(vertex).entrySet()) {
			if (entry.getKey().equals(father))
				continue;
			code.add(entry.getValue());
			appendCode(adjacency, entry.getKey(), vertex, code);
		}
		code.add(AssociationNode.$);
	}
}

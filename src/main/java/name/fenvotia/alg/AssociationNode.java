package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A vertex of an association tree: its id, the signed relation to its father (> 0: edge
 * father->node, < 0: node->father, 0 at the root) and its sons.
 */
public class AssociationNode {

	/** closes the sons of one vertex in a canonical code */
	public static final Integer $ = Integer.MIN_VALUE;

	public enum NodeConstructStrategy {
		ANVANCED
	}

	private int id;
	private int relation;
	private AssociationNode father;
	List<AssociationNode> sons = new ArrayList<AssociationNode>();

	AssociationNode(int id, int relation, AssociationNode father) {
		this.id = id;
		this.relation = relation;
		this.father = father;
		if (father != null)
			father.sons.add(this);
	}

	public AssociationNode getFather() {
		return father;
	}

	public int getId() {
		return id;
	}

	public int getRelation() {
		return relation;
	}

	/**
	 * Code of the subtree: id, then per son its relation and its code, then $. Sons are ordered by
	 * segmentOrder, so equal trees give equal codes.
	 */
	List<Integer> getCanonicalCode() {
		List<List<Integer>> segments = new ArrayList<List<Integer>>();
		for (AssociationNode son : sons) {
			List<Integer> segment = new ArrayList<Integer>();
			segment.add(son.relation);
			segment.addAll(son.getCanonicalCode());
			segments.add(segment);
		}
		Collections.sort(segments, segmentOrder);
		List<Integer> code = new ArrayList<Integer>();
		code.add(id);
		for (List<Integer> segment : segments)
			code.addAll(segment);
		code.add($);
		return code;
	}

	/** relation ascending, then the longer son code first, then element by element */
	static Comparator<List<Integer>> segmentOrder = new Comparator<List<Integer>>() {
		@Override
		public int compare(List<Integer> o1, List<Integer> o2) {
			int c = Integer.compare(o1.get(0), o2.get(0));
			if (c != 0)
				return c;
			c = Integer.compare(o2.size(), o1.size());
			if (c != 0)
				return c;
			for (int i = 1; i < o1.size(); i++) {
				c = Integer.compare(o1.get(i), o2.get(i));
				if (c != 0)
					return c;
			}
			return 0;
		}
	};

	public static AssociationNode constructViaCanonicalCode(Integer[] code) {
		return constructViaCanonicalCode(Arrays.asList(code));
	}

	/**
	 * Rebuilds the tree of a code, keeping the order of the sons as written.
	 */
	public static AssociationNode constructViaCanonicalCode(List<Integer> code) {
		AssociationNode root = new AssociationNode(code.get(0), 0, null);
		AssociationNode current = root;
		int i = 1;
		while (i < code.size()) {
			if ($.equals(code.get(i))) {
				current = current.father;
				i++;
			} else {
				current = new AssociationNode(code.get(i + 1), code.get(i), current);
				i += 2;
			}
		}
		return root;
	}
}

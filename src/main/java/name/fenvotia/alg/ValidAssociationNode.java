package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertex of a ValidAssociationTree: id, signed relation to its father (0 at the root), sons.
 */
public class ValidAssociationNode {

	int id;
	int relation;
	ValidAssociationNode father;
	List<ValidAssociationNode> sons = new ArrayList<ValidAssociationNode>();

	ValidAssociationNode(int id, int relation, ValidAssociationNode father) {
		this.id = id;
		this.relation = relation;
		this.father = father;
		if (father != null)
			father.sons.add(this);
	}

	/** the code of the subtree below this node, as AssociationTree gives it */
	public List<Integer> getCanonicalCode() {
		return getCode(null);
	}

	/**
	 * With keep null, every id is written; otherwise ids outside keep are written as 0.
	 */
	List<Integer> getCode(List<Integer> keep) {
		List<List<Integer>> segments = new ArrayList<List<Integer>>();
		for (ValidAssociationNode son : sons) {
			List<Integer> segment = new ArrayList<Integer>();
			segment.add(son.relation);
			segment.addAll(son.getCode(keep));
			segments.add(segment);
		}
		Collections.sort(segments, AssociationNode.segmentOrder);
		List<Integer> code = new ArrayList<Integer>();
		code.add(keep == null || keep.contains(id) ? id : 0);
		for (List<Integer> segment : segments)
			code.addAll(segment);
		code.add(AssociationNode.$);
		return code;
	}

	/**
	 * The code of the subtree with the sons shifted into canonical order, as tokens joined by
	 * spaces with "$".
	 */
	public static String getSchemaMinimalCodeViaShifting(ValidAssociationNode root) {
		return toCodeString(root.getCanonicalCode());
	}

	static String toCodeString(List<Integer> code) {
		StringBuilder sb = new StringBuilder();
		for (Integer token : code) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(AssociationNode.$.equals(token) ? "$" : token.toString());
		}
		return sb.toString();
	}

	/** rebuilds a tree from the tokens of a code ("$" or numbers), keeping their order */
	public static ValidAssociationNode constructViaCanonicalCode(List<String> code) {
		ValidAssociationNode root = new ValidAssociationNode(Integer.parseInt(code.get(0)), 0, null);
		ValidAssociationNode current = root;
		int i = 1;
		while (i < code.size()) {
			if (code.get(i).equals("$")) {
				current = current.father;
				i++;
			} else {
				current = new ValidAssociationNode(Integer.parseInt(code.get(i + 1)), Integer.parseInt(code.get(i)),
						current);
				i += 2;
			}
		}
		return root;
	}
}

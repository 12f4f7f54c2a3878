/*
 * Turns each hard-coded bracketed integer list into a canonical code, rebuilds an AssociationNode
 * tree from it, and walks every tree depth-first. For each node that has a father, it asks the
 * single DBAgent for the URIs of the node id, the relation id and the father id, and stores them
 * in one map keyed by id. An id that occurs in several triples or trees may be looked up several
 * times but ends up as one map entry, which is printed at the end.
 */
package name.fenvotia.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.db.DBAgent;

public class CodeParaphraser { // resolves the ids of canonical-coded association trees to URIs

	public static void main(String[] args) {

		String[] trees = new String[] {
				"[858030, 495, 652505, -558, 3141200, -2147483648, -119, 1126469, 558, 1666613, -640, 4249892, -2147483648, -2147483648, -2147483648, -2147483648, -2147483648]",
				"[858030, 495, 652505, -558, 3141200, -2147483648, -443, 1126469, 558, 1666613, -640, 4249892, -2147483648, -2147483648, -2147483648, -2147483648, -2147483648]",
				"[858030, 119, 652505, -558, 3141200, -2147483648, -119, 1126469, 558, 1666613, -640, 4249892, -2147483648, -2147483648, -2147483648, -2147483648, -2147483648]",
				"[858030, 119, 652505, -558, 3141200, -2147483648, -443, 1126469, 558, 1666613, -640, 4249892, -2147483648, -2147483648, -2147483648, -2147483648, -2147483648]",
				"[858030, 495, 652505, -558, 3141200, -2147483648, -119, 1126469, 640, 1666613, -640, 4249892, -2147483648, -2147483648, -2147483648, -2147483648, -2147483648]", };

		List<List<Integer>> codes = new ArrayList<List<Integer>>();

		for (String treeString : trees) {
			// Each string must be exactly a bracket, numbers joined by comma plus space, and a
			// closing bracket; with other spacing a piece such as "1,2" reaches Integer.valueOf
			// and throws NumberFormatException.
			String[] stringNumbers = treeString.substring(1,
					treeString.length() - 1).split(", "); // strip the surrounding brackets
			List<Integer> code = new ArrayList<Integer>();
			for (String stringNumber : stringNumbers) {
				code.add(Integer.valueOf(stringNumber));
			}
			codes.add(code);
		}

		List<AssociationTree> associaitionTrees = new ArrayList<AssociationTree>();
		for (List<Integer> code : codes) {
			// Each code yields one root node and newInstance wraps that root, so the tree list
			// keeps the same order as the input strings.
			AssociationNode associationNode = AssociationNode.constructViaCanonicalCode(code);
			associaitionTrees.add(AssociationTree.newInstance(associationNode));
		}

		// id => URI
		Map<Integer, String> IdURIMap = new HashMap<Integer, String>();
		DBAgent dbAgent = DBAgent.getInstance();
		for (AssociationTree tree : associaitionTrees) {
			Iterator<AssociationNode> iterator = tree.getDFSIterator();
			while (iterator.hasNext()) {
				AssociationNode node = iterator.next();
				// The root has no father and so no relation of its own to resolve; its id is still
				// recorded when one of its children names it as father.
				if (node.getFather() == null) {// Entity
					continue;
				}
				if (node.getRelation() < 0) {// negative relation: the node is the subject, its father the object
					String subjectUri = dbAgent.getUri(node.getId());
					// Negating the stored relation gives the predicate id, e.g. relation -5 is
					// looked up and keyed as 5, so the map never holds a negative relation key.
					String predicateUri = dbAgent.getUri(-node.getRelation());
					String objectUri = dbAgent.getUri(node.getFather().getId());

					IdURIMap.put(node.getId(), subjectUri);
					IdURIMap.put(-node.getRelation(), predicateUri);
					IdURIMap.put(node.getFather().getId(), objectUri);
				} else {
					String subjectUri = dbAgent.getUri(node.getFather().getId());
					String predicateUri = dbAgent.getUri(node.getRelation());
					String objectUri = dbAgent.getUri(node.getId());

					IdURIMap.put(node.getFather().getId(), subjectUri);
					IdURIMap.put(node.getRelation(), predicateUri);
					IdURIMap.put(node.getId(), objectUri);
				}
			}
		}

		// Output follows HashMap iteration order, one "id URI" line per distinct id, not tree or
		// traversal order.
		for (Map.Entry<Integer, String> entry : IdURIMap.entrySet()) {
			System.out.println(entry.getKey() + " " + entry.getValue());
		}
	}
}

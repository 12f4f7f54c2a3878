package name.garsalor.select;

import java.util.ArrayList;
import java.util.List;

// node of the hierarchy tree of the DBpedia ontology classes
class Node {
	String uri;// has '<' and '>'
	Node parent;
	List<Node> children;// hashset should be more efficiently

	/**
	 * Starts unlinked. ClassHierarchy sets parent and children.
	 */
	public Node(String uri) {
		this.uri = uri;
		parent = null;
		children = new ArrayList<Node>();
	}
}

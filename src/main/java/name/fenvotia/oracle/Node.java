package name.fenvotia.oracle;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertex on a semi-path: its id, the signed relation that leads to it from its father, and its
 * father. Id -1 is the root sentinel. A new node is not added to its father's sons.
 */
public class Node {

	public int id;
	public int relation;
	public Node father;
	public List<Node> sons = new ArrayList<Node>();

	public Node() {
	}

	public Node(int id) {
		this.id = id;
	}

	public Node(int id, Node father) {
		this.id = id;
		this.father = father;
	}

	public Node(int id, int relation, Node father) {
		this.id = id;
		this.relation = relation;
		this.father = father;
	}
}

// Stand-in for an outside graph edit distance toolkit that no package registry serves.
// Only the members that this project calls; written from those callers.
package util;

import java.util.HashMap;

/**
 * An edge with an id, string attributes and its two end nodes.
 */
public class Edge {
	private String edgeID;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private Node startNode;
	private Node endNode;

	public void put(String key, String value) {
		attributes.put(key, value);
	}

	String get(String key) {
		return attributes.get(key);
	}

	public void setEdgeID(String edgeID) {
		this.edgeID = edgeID;
	}

	public void setStartNode(Node startNode) {
		this.startNode = startNode;
	}

	public void setEndNode(Node endNode) {
		this.endNode = endNode;
	}
}

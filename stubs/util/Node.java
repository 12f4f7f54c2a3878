// Stand-in for an outside graph edit distance toolkit that no package registry serves.
// Only the members that this project calls; written from those callers.
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node with an id, string attributes and the edges that touch it.
 */
public class Node {
	private String nodeID;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private List<Edge> edges = new ArrayList<Edge>();

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void put(String key, String value) {
		attributes.put(key, value);
	}

	String get(String key) {
		return attributes.get(key);
	}

	public List<Edge> getEdges() {
		return edges;
	}
}

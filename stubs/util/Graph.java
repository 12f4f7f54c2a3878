// Stand-in for an outside graph edit distance toolkit that no package registry serves.
// Only the members that this project calls; written from those callers.
package util;

import java.util.ArrayList;

/**
 * A list of nodes plus an adjacency matrix of edges indexed by node position; a null cell means
 * no edge.
 */
public class Graph {
	private ArrayList<Node> nodes = new ArrayList<Node>();
	private String graphID;
	private boolean directed;
	private Edge[][] adjacencyMatrix;

	public boolean add(Node node) {
		return nodes.add(node);
	}

	public Node get(int index) {
		return nodes.get(index);
	}

	int size() {
		return nodes.size();
	}

	public void setGraphID(String graphID) {
		this.graphID = graphID;
	}

	public void setDirected(boolean directed) {
		this.directed = directed;
	}

	public boolean isDirected() {
		return directed;
	}

	public void setAdjacenyMatrix(Edge[][] adjacencyMatrix) {
		this.adjacencyMatrix = adjacencyMatrix;
	}

	Edge edge(int i, int j) {
		return adjacencyMatrix[i][j];
	}
}

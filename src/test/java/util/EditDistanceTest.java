package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EditDistanceTest {

	// unit costs, alpha 0.5: a node edit costs 0.5, an edge edit 0.5
	private static CostFunction costFunction() {
		return new CostFunction(1.0, 1.0, 0.5,
				new String[] { "ID" }, new String[] { "discrete" }, new double[] { 1.0 },
				new String[] { "ID" }, new String[] { "equality" }, new double[] { 1.0 },
				1.0, 0, 1.0, 0, new double[] { 0.0 }, new double[] { 1.0 });
	}

	// labels[i] is the ID of node i; each edge is {from, to, label}
	private static Graph graph(String[] labels, String[][] edges) {
		Graph g = new Graph();
		g.setDirected(false);
		for (int i = 0; i < labels.length; i++) {
			Node n = new Node();
			n.setNodeID(String.valueOf(i));
			n.put("ID", labels[i]);
			g.add(n);
		}
		Edge[][] matrix = new Edge[labels.length][labels.length];
		for (String[] e : edges) {
			int from = Integer.parseInt(e[0]);
			int to = Integer.parseInt(e[1]);
			Edge edge = new Edge();
			edge.put("ID", e[2]);
			matrix[from][to] = edge;
			matrix[to][from] = edge;
		}
		g.setAdjacenyMatrix(matrix);
		return g;
	}

	private static double distance(Graph g1, Graph g2) {
		return new EditDistance(1, 0).getEditDistance(g1, g2, costFunction(), Integer.MAX_VALUE);
	}

	@Test
	public void relabelsLeafAndItsEdge() {
		// A-x-B-y-C against A-x-B-z-D: substitute C by D (0.5) and y by z (0.5)
		Graph g1 = graph(new String[] { "A", "B", "C" }, new String[][] { { "0", "1", "x" }, { "1", "2", "y" } });
		Graph g2 = graph(new String[] { "A", "B", "D" }, new String[][] { { "0", "1", "x" }, { "1", "2", "z" } });
		assertEquals(1.0, distance(g1, g2), 1e-9);
		assertEquals(0.0, distance(g1, g1), 1e-9);
	}

	@Test
	public void insertsNodeAndEdge() {
		// A-x-B against A-y-B-x-C: keep A, B, substitute x by y (0.5), insert C (0.5) and
		// B-x-C (0.5); no mapping avoids one node and one edge insertion plus one more edit
		Graph g1 = graph(new String[] { "A", "B" }, new String[][] { { "0", "1", "x" } });
		Graph g2 = graph(new String[] { "A", "B", "C" }, new String[][] { { "0", "1", "y" }, { "1", "2", "x" } });
		assertEquals(1.5, distance(g1, g2), 1e-9);
		assertEquals(1.5, distance(g2, g1), 1e-9);
	}
}

/*
 * Builds a small undirected simple graph, asks ValidAssociationTree for a tree over three query
 * vertices, and prints that tree's canonical code.
 */
package name.fenvotia.test;

import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;

public class ValidAssociationTest {

	public static void main(String[] args) {
		UndirectedGraph<Integer, IntegerEdge> graph = new SimpleGraph<Integer, IntegerEdge>(IntegerEdge.class);
		graph.addVertex(1);
		graph.addVertex(2);
		graph.addVertex(3);
		graph.addVertex(4);
		graph.addVertex(5);
		// The edges form a path 1-2-3, with vertices 4 and 5 also joined to 3, and each edge gets
		// a distinct third argument from 11 to 14.
		graph.addEdge(1, 2, new IntegerEdge(1, 2, 11));
		graph.addEdge(2, 3, new IntegerEdge(2, 3, 12));

		graph.addEdge(4, 3, new IntegerEdge(4, 3, 13));
		graph.addEdge(3, 5, new IntegerEdge(3, 5, 14));

		// Vertices 1, 4 and 5 are all leaves, and their paths meet at vertex 3.
		int[] queryEntities = new int[] { 1, 4, 5 };
		ValidAssociationTree validTree = ValidAssociationTree.newInstance(graph, queryEntities);
		System.out.println(validTree.getCanonicalCode());
	}

}

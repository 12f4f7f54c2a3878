/*
 * Turns an association tree into a directed multigraph of entity ids by walking its nodes depth
 * first; each node adds its vertex, and each node with a father adds one edge to it, oriented by
 * the sign of its relation.
 */
package name.minetix.rank;

import java.util.Iterator;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * The triples of an association tree as a graph.
 */
public class AssociationTreeParser {

	public static DirectedMultigraph<Integer, IntegerEdge> parseTree(AssociationTree tree) {
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		Iterator<AssociationNode> iterator = tree.getDFSIterator();
		while (iterator.hasNext()) {
			AssociationNode node = iterator.next();
			graph.addVertex(node.getId());
			if (node.getFather() == null)
				continue;
			int fatherId = node.getFather().getId();
			// A negative relation makes the edge run from the node to its father, with the label
			// made positive: -558 from 652505 to 3141200 becomes 3141200 to 652505 labelled 558.
			if (node.getRelation() < 0)
				graph.addEdge(node.getId(), fatherId, new IntegerEdge(node.getId(), fatherId, -node.getRelation()));
			else
				graph.addEdge(fatherId, node.getId(), new IntegerEdge(fatherId, node.getId(), node.getRelation()));
		}
		return graph;
	}
}

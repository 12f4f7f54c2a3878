/*
 * Lists a vertex's neighbours from a JGraphT directed multigraph held by reference: out-edges with
 * their label, then in-edges with the label negated.
 */
package name.fenvotia.agent;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * Answers from the graph held in memory: out-edges first, then in-edges.
 */
public class MemoryGraphAgent extends AbstractGraphAgent {

	public DirectedMultigraph<Integer, IntegerEdge> graph;

	public MemoryGraphAgent(DirectedMultigraph<Integer, IntegerEdge> graph) {
		this.graph = graph;
	}

	@Override
	public List<int[]> getNeighborInfo(int v) {
		List<int[]> result = new ArrayList<int[]>();
		// JGraphT's edge queries throw for a vertex that is not in the graph, so an unknown id
		// yields an empty list instead.
		if (!graph.containsVertex(v))
			return result;
		for (IntegerEdge edge : graph.outgoingEdgesOf(v)) {
			result.add(new int[] { edge.getTarget(), edge.getEdge() });
		}
		for (IntegerEdge edge : graph.incomingEdgesOf(v)) {
			result.add(new int[] { edge.getSource(), -edge.getEdge() });
		}
		return result;
	}
}

/*
 * Loads a graph from a folder into a MemoryGraphAgent, fetches neighbor info for one node from it
 * and from a DatabaseGraphAgent, and prints both list sizes side by side.
 */
package name.fenvotia.test;

import java.util.List;

import name.fenvotia.agent.AbstractGraphAgent;
import name.fenvotia.agent.DatabaseGraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class GraphAgentTest { //MemoryGraphAgent and DatabaseGraphAgent are conform? Expect equivalence
	public static void main(String[] args) {
		String path = "C:\\Users\\user\\Desktop\\LinkedDBM";
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(
				path, true);
		AbstractGraphAgent gam = new MemoryGraphAgent(graph);

		List<int[]> infosm = gam.getNeighborInfo(733850);

		AbstractGraphAgent gad = new DatabaseGraphAgent();
		List<int[]> infosd = gad.getNeighborInfo(733850);
		// Only the list sizes are compared; equal sizes do not show that the entries match.
		System.out.println(infosm.size() + " " + infosd.size());

	}
}

/*
 * Checks that the memory and database graph agents give the same neighbour lists, building the
 * memory graph from the sample's edge file and comparing vertex by vertex, then spot-checking
 * parallel edges and a vertex outside the graph.
 */
package name.fenvotia.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;
import org.junit.Test;

/**
 * Both graph agents give the same neighbour lists for every vertex of the DBPedia2015-10 sample
 * (the database one reads DbUtils' default database, filled by db/setup.sh).
 */
public class GraphAgentsTest {

	/**
	 * Turns each neighbour entry into an "id relation" string and sorts the strings, so lists
	 * compare regardless of the order each agent returns them in.
	 */
	private static List<String> sorted(List<int[]> infos) {
		List<String> result = new ArrayList<String>();
		for (int[] info : infos)
			result.add(info[0] + " " + info[1]);
		Collections.sort(result);
		return result;
	}

	@Test
	public void memoryAndDatabaseAgentsGiveTheSameNeighbours() throws Exception {
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		BufferedReader reader = new BufferedReader(new FileReader("DBPedia2015-10/graph.txt"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line holds subject, object and relation ids separated by one or more spaces.
			String[] t = line.split(" +");
			int s = Integer.parseInt(t[0]), o = Integer.parseInt(t[1]);
			graph.addVertex(s);
			graph.addVertex(o);
			graph.addEdge(s, o, new IntegerEdge(s, o, Integer.parseInt(t[2])));
		}
		reader.close();
		AbstractGraphAgent memory = new MemoryGraphAgent(graph);
		AbstractGraphAgent database = new DatabaseGraphAgent();
		for (int v : graph.vertexSet()) {
			// One entry per incident edge, incoming and outgoing, so parallel edges count
			// separately.
			assertEquals(graph.inDegreeOf(v) + graph.outDegreeOf(v), memory.getNeighborInfo(v).size());
			assertEquals("vertex " + v, sorted(memory.getNeighborInfo(v)), sorted(database.getNeighborInfo(v)));
		}
		// 858030 -495-> 652505 and 858030 -119-> 652505 are parallel edges
		List<String> infos = sorted(memory.getNeighborInfo(652505));
		// Incoming edges appear with the relation negated and outgoing ones with it positive, as
		// the check from 858030 shows.
		assertTrue(infos.contains("858030 -495") && infos.contains("858030 -119"));
		assertTrue(sorted(memory.getNeighborInfo(858030)).contains("652505 495"));
		// Vertex 1 is not in the graph, and both agents answer with an empty list.
		assertEquals(0, memory.getNeighborInfo(1).size());
		assertEquals(0, database.getNeighborInfo(1).size());
	}
}

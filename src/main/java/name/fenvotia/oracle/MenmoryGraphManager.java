package name.fenvotia.oracle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;

/**
 * Loads a graph file ("source target label" lines) as an undirected simple graph: labels and
 * directions are dropped, parallel edges merge and self-loops are skipped. Each vertex is one
 * Integer object, shared by its edges, so callers may compare an edge end with a vertex by ==.
 */
public class MenmoryGraphManager {

	public static UndirectedGraph<Integer, EdgePairs> getGraph(String graphFile) throws IOException {
		UndirectedGraph<Integer, EdgePairs> graph = new SimpleGraph<Integer, EdgePairs>(EdgePairs.class);
		HashMap<Integer, Integer> vertices = new HashMap<Integer, Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(graphFile));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] temp = line.split(" +");
			Integer source = Integer.valueOf(temp[0]);
			Integer target = Integer.valueOf(temp[1]);
			if (source.equals(target))
				continue;
			if (!vertices.containsKey(source)) {
				vertices.put(source, source);
				graph.addVertex(source);
			}
			if (!vertices.containsKey(target)) {
				vertices.put(target, target);
				graph.addVertex(target);
			}
			source = vertices.get(source);
			target = vertices.get(target);
			graph.addEdge(source, target);
		}
		reader.close();
		return graph;
	}
}

/*
 * Loads the undirected graph from graph.txt in the configured directory and prints its average
 * vertex degree.
 */
package name.fenvotia.evaluation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.oracle.EdgePairs;
import name.fenvotia.oracle.MenmoryGraphManager;

import org.jgrapht.UndirectedGraph;

public class GraphDegreeDistribution {

	public static void main(String[] args) throws NumberFormatException, FileNotFoundException, IOException {
		Configuration conf = Configuration.getInstance();
		UndirectedGraph<Integer, EdgePairs> graph = MenmoryGraphManager.getGraph(conf.getDirPath()+"/graph.txt");
		Set<Integer> vertexes = graph.vertexSet();
		// Each edge adds to the degree of both of its ends, so the sum is about twice the edge
		// count, and a long keeps it from overflowing on large graphs.
		long totalDegree=0;
		for(Integer vertex:vertexes){
			int degree = graph.degreeOf(vertex);
			totalDegree+=degree;
		}
		// An empty graph prints NaN, because 0.0 / 0 is NaN in double arithmetic.
		System.out.println(totalDegree*1.0/vertexes.size());
	}
}

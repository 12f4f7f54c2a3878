/*
 * Computes the same average-degree score as DataBaseDegreeIndexCaculator, but reads each vertex's
 * in-degree and out-degree from an in-memory JGraphT graph. Those degrees therefore count edges of
 * that whole graph, not only the edges of the parsed tree.
 */
package name.minetix.rank;

import java.util.List;
import java.util.Set;

import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class MemoryDegreeIndexCaculator implements IndexCaculator {
	private DirectedMultigraph<Integer, IntegerEdge> graph;
	private List<Integer> queryEntities;
	
	/**
	 * @param graph  in-memory graph providing vertex degrees
	 * @param queryEntities  vertices excluded from the average degree
	 * 
	 */
	public MemoryDegreeIndexCaculator(DirectedMultigraph<Integer, IntegerEdge> graph,
			List<Integer> queryEntities) {
		this.graph = graph;
		this.queryEntities = queryEntities;
	}

	public double caculateIndex(AssociationTree inputTree) {
		DirectedMultigraph<Integer, IntegerEdge> treeGraph = 
				AssociationTreeParser.parseTree(inputTree);
		
		int degreeSum = 0;
		Set<Integer> vertexSet = treeGraph.vertexSet();
		int differenciate = vertexSet.size() - this.queryEntities.size();
		if (differenciate == 0) {
			return 0;
		}
		
		for (Integer vertex : vertexSet) {
			if (this.queryEntities.contains(vertex)) continue; 
			// Each non-query tree vertex must also exist in the in-memory graph, because JGraphT's
			// degree methods throw IllegalArgumentException for an absent vertex.
			degreeSum += this.graph.inDegreeOf(vertex) + this.graph.outDegreeOf(vertex);
		}
		return degreeSum/(double) differenciate;
	}

}

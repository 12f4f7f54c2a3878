/*
 * Scores an association tree by the average total degree of its vertices outside the query list,
 * reading those degrees from a DatabaseDegreeProxy rather than from the tree itself.
 */
package name.minetix.rank;

import java.util.List;
import java.util.Set;

import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class DataBaseDegreeIndexCaculator implements IndexCaculator {
	private DatabaseDegreeProxy proxy;
	private List<Integer> queryEntities;
	
	/**
	 * @param proxy  source of vertex degrees
	 * @param queryEntities  vertices excluded from the average degree
	 */
	DataBaseDegreeIndexCaculator(DatabaseDegreeProxy proxy, 
			List<Integer> queryEntities) {
		this.proxy = proxy;
		this.queryEntities = queryEntities;
	}

	public double caculateIndex(AssociationTree inputTree) {
		DirectedMultigraph<Integer, IntegerEdge> treeGraph = 
				AssociationTreeParser.parseTree(inputTree);
		
		int degreeSum = 0;
		Set<Integer> vertexSet = treeGraph.vertexSet();
		// The divisor is the tree's vertex count minus the query list length, and a zero divisor
		// returns 0 instead of dividing. For example, 5 tree vertices and 2 query ids whose
		// non-query degrees sum to 12 give 12/3 = 4.0.
		int differenciate = vertexSet.size() - this.queryEntities.size();
		if (differenciate == 0) {
			return 0;
		}
		
		for (Integer vertex : vertexSet) {
			if (this.queryEntities.contains(vertex)) continue; 
			degreeSum += this.proxy.getIndegree(vertex) + this.proxy.getOutDegree(vertex);
		}
		return degreeSum/(double)differenciate;
	}

}

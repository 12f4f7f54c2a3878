/*
 * Applies the same bounded best-first relaxation as QueryRelOptP, with a degree fraction added to
 * each priority. The fraction 1/(degree+2) is at most one half, so the integer part still bounds
 * the sub-query size, and every comparison against Qmax uses the floor of the priority. Among
 * entries with equal integer bounds, the fraction gives lower-degree vertices the larger value.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.PVertex;

public class QueryRelOptPD implements IQueryRel {

	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
			int D1, int... VQ) throws Exception {
		oracleAgent.clearCache();
		// 存放已访问过的顶点的标志数组
		boolean[][] explored = new boolean[VQ.length][10000000];
		boolean[] checked = new boolean[10000000];
		Queue<PVertex> PQ = new PriorityQueue<PVertex>(1, PVertex.cmp);
		double[] priority = new double[VQ.length];

		// The integer part counts the other query vertices within D1 of each query vertex.
		for (int i = 0; i < VQ.length - 1; i++) {
			for (int j = i + 1; j < VQ.length; j++) {
				int dist = oracleAgent.queryDistance(VQ[i], VQ[j]);
				if (dist <= D1) {
					priority[i]++;
					priority[j]++;
				}
			}
		}

		for (int i = 0; i < VQ.length; i++) {
			Set<IntegerEdge> edges=graphAgent.graph.edgesOf(VQ[i]);
			double divider=edges.size()+2;
			// A query vertex with 2 close peers and 3 edges gets 2 + 1 + 1/5 = 3.2.
			priority[i]+=1+1/divider;
			PQ.add(new PVertex(VQ[i], i, priority[i]));
			explored[i][VQ[i]] = true;
		}

		// 用于存放最大解
		List<Integer> Qmax = new ArrayList<Integer>();
		int pathDist = D1 / 2;// 路径最大长度
		int loopCount = 0;
		while (!PQ.isEmpty()) {
			loopCount++;
			
			PVertex v=PQ.poll();
			
			// The floor removes the degree fraction, so 3.2 is compared as 3.
			if (Math.floor(v.priority) <= 1) break;
			if (Math.floor(v.priority) <= Qmax.size()) break;

			if (!checked[v.vid]) {
				List<Integer> Qv =SubQuery.OptWithCert(graphAgent, oracleAgent, D1, VQ, v.vid, Qmax);
				if (Qv != null && Qv.size() > Qmax.size()) Qmax = Qv;
				
				checked[v.vid] = true;
            }
			
			int length = oracleAgent.queryDistance(v.vid, VQ[v.svid]);
			if (length < pathDist)
			{
				// Ends the search once Qmax reaches this vertex's integer bound.
				if (Qmax.size() == (int) Math.floor(v.priority)) break; 
				
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
				for (int[] edge : neighborEdges) {
					int v1 = edge[0];
					int dist = oracleAgent.queryDistance(v1, VQ[v.svid]);
					// Neighbours must lie exactly one step farther from the source; their bound
					// counts the other query vertices reachable within D1 along a path through v1.
					if (!explored[v.svid][v1] && dist == length + 1) {
						double neighborPriority = 1;
						for (Integer sv : VQ) {
							if (sv != VQ[v.svid]) {
								dist=length + 1 + oracleAgent.queryDistance(v1, sv);
								if (dist <= D1) {
									neighborPriority++;
								}
							}
						}
						// The pruning test uses the integer bound before the fraction is added, so
						// a tie with Qmax's size is discarded.
						if (neighborPriority <= Qmax.size()) {
							explored[v.svid][v1] = true;
							continue;
						}
						
						// degree-based tie breaker: fewer edges gives a slightly higher priority
						Set<IntegerEdge> edges=graphAgent.graph.edgesOf(v1);
						// Degree 0 adds 0.5 and degree 8 adds 0.1; the addition never reaches 1.
						double divider=edges.size()+2;
						neighborPriority+=1/divider;
						PQ.add(new PVertex(v1, v.svid, neighborPriority));
						explored[v.svid][v1] = true;
					}
				}
			}
		}
		if (Qmax.size() == 0) return null;
		
		int[] Qmax1=new int[Qmax.size()];
		for (int i = 0; i < Qmax.size(); i++) {
			Qmax1[i]=Qmax.get(i);
		}
		return Qmax1;
	}
}

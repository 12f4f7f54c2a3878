/*
 * Grows searches outward from each query vertex in best-first order, calls SubQuery.OptWithCert on
 * reached vertices and keeps the largest result. Each queue entry carries a priority bounding how
 * many query vertices a sub-query through it can contain, and the search ends once that bound
 * cannot beat the current best. Exploration is tracked separately per source query vertex, while
 * checked makes OptWithCert run at most once per vertex.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.oracle.PVertex;

public class QueryRelOptP implements IQueryRel {
	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
			int D1, int... VQ) throws Exception {
		oracleAgent.clearCache();
		// 存放已访问过的顶点的标志数组
		boolean[][] explored = new boolean[VQ.length][10000000];
		boolean[] checked = new boolean[10000000];
		Queue<PVertex> PQ = new PriorityQueue<PVertex>(1, PVertex.cmp);
		double[] priority = new double[VQ.length];

		// A query vertex's priority counts the other query vertices within D1 of it, plus one for
		// itself added below; with three vertices where only the first two are within D1, the
		// priorities become 2, 2 and 1.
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
			priority[i]++;
			PQ.add(new PVertex(VQ[i], i, priority[i]));
			explored[i][VQ[i]] = true;
		}

		// 用于存放最大解
		List<Integer> Qmax = new ArrayList<Integer>();
		int pathDist = D1 / 2;// 路径最大长度
		int loopCount = 0;
		while (!PQ.isEmpty()) {
			loopCount++;
			
			PVertex v;
			v = PQ.poll();
			
			// A priority of 1 means the vertex joins no other query vertex, and a bound no larger
			// than Qmax's size cannot improve on it.
			if(v.priority <= 1) break;
			if (v.priority <= Qmax.size())break;

			if(!checked[v.vid]){
				List<Integer> Qv =SubQuery.OptWithCert(graphAgent, oracleAgent, D1, VQ, v.vid, Qmax);
				if (Qv != null && Qv.size() > Qmax.size()) {
					Qmax = Qv;
				}
				checked[v.vid] = true;
            }
			
			int length = oracleAgent.queryDistance(v.vid, VQ[v.svid]);
			if (length < pathDist)
			{
				// Ends the search once Qmax already reaches this vertex's bound.
				if(Qmax.size() == (int) Math.floor(v.priority)) break; 
				
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
				for (int[] edge : neighborEdges) {
					int v1 = edge[0];
					int dist = oracleAgent.queryDistance(v1, VQ[v.svid]);
					// Only neighbours one step farther from the source are taken; with D1=4 and v1
					// at distance 1, another query vertex 3 away from v1 still counts, since 1+3 ≤
					// 4.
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
						// Neighbours whose bound cannot beat Qmax are marked explored without
						// being queued.
						if (neighborPriority <= Qmax.size()) {
							explored[v.svid][v1] = true;
							continue;
						}
						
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

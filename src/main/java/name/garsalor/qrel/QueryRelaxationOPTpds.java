package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.PVertex;

/**
 * Like OPTpd, but the tie-break fraction shrinks by a further power of (degree + 2) for each hop
 * the farthest counted entity lies beyond pathDist.
 */
public class QueryRelaxationOPTpds implements IQueryRelaxation {

	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta, int[] themeEntities, int[] entityes) throws Exception {
		oracleAgent.clearCache();
		int queryEntities[] = new int[themeEntities.length + entityes.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(entityes, 0, queryEntities, themeEntities.length, entityes.length);
		// priority + sid means the vertex should turn to the sid-th searching entity in Q
		boolean explored[] = new boolean[vertexMax];
		boolean checked[] = new boolean[vertexMax];
		Queue<PVertex> PQ = new PriorityQueue<>(1, PVertex.cmp);
		int pathDist = delta / 2;
		// init priority is the weight of the theme entity plus one for each other query entity within delta
		double priority = 1.0;
		// Largest distance among the entities counted within delta; 0 if none are.
		int maxDist = 0;
		for(int j = 1; j < queryEntities.length; j++) {
			int dist = oracleAgent.queryDistance(themeEntities[0], queryEntities[j]);
			if(dist <= delta) {
				priority += 1.0;
				if(dist > maxDist)
					maxDist = dist;
			}
		}
		Set<IntegerEdge> edges = graphAgent.graph.edgesOf(themeEntities[0]);
		// e.g. delta 5, pathDist 2 and maxDist 4 give step 2, so divider is (degree + 2)^3; degree
		// 3 gives 125 and a fraction of 0.008.
		int step = (maxDist > pathDist) ? (maxDist - pathDist) : 0;
		double degree = edges.size() + 2.0;
		double divider = 1.0;
		// Runs step + 1 times, so divider is at least 2 and the fraction at most 0.5, which keeps
		// floor of the priority equal to the whole count.
		for(int j = 0; j <= step; j++)
			divider *= degree;
		priority += (1.0 / divider);
		PQ.add(new PVertex(themeEntities[0], 0, priority));
		explored[themeEntities[0]] = true;
		List<Integer> Qmax = new ArrayList<>();
		while(!PQ.isEmpty()) {
			// when pop a vertex from PQ,
			// 1. if its priority <= 1, break since the rest should have a prv ub <= 1, cannot compose a query with size >= 2
			// 2. if its priority <= exist Qmax, break since the query existed already bigger than rest prvs
			// 3. if its distance to the seed priority turned to is larger or equals pathDist, continue
			// 4. if Q with vertex always >= prv, break since the query existed already cannot beat the vertex prv
			// 5. if prv <= Q, continue
			PVertex v = PQ.poll();
			// floor drops the fraction, so pruning compares only the whole count with Qmax.
			if(Math.floor(v.priority) <= 1.0 || Math.floor(v.priority) <= Qmax.size())
				break;
			// OptWithCert runs at most once per vertex id.
			if(!checked[v.vid]) {
				List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, v.vid, Qmax);
				if(Qv != null && Qv.size() > Qmax.size())
					Qmax = Qv;
				checked[v.vid] = true;
			}
			int length = oracleAgent.queryDistance(v.vid, themeEntities[v.svid]);
			if(length >= pathDist)
				continue;
			if(Qmax.size() == Math.floor(v.priority))
				break;
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for(int[] edge:neighborEdges) {
				int v1 = edge[0];
				int length1 = oracleAgent.queryDistance(v1, themeEntities[v.svid]);
				if(explored[v1] || length1 != length + 1)
					continue;
				double prv1 = 1.0;
				int maxDist1 = 0;
				for(int sv: queryEntities) {
					if(sv == themeEntities[v.svid])
						continue;
					int vdis = oracleAgent.queryDistance(v1, sv);
					int dist = length + 1 + vdis;
					if(dist <= delta) { 
						prv1 += 1.0;
						// maxDist1 tracks v1's own distance vdis, not the path length through the
						// seed used in the delta test.
						if(vdis > maxDist1)
							maxDist1 = vdis;
					}
				}
				if(prv1 <= Qmax.size())
					explored[v1] = true;
				else {
					// Same power rule as the seed: one extra factor of degree1 for each hop beyond
					// pathDist.
					int step1 = (maxDist1 > pathDist) ? (maxDist1 - pathDist) : 0;
					Set<IntegerEdge> edges1 = graphAgent.graph.edgesOf(v1);
					double degree1 = edges1.size() + 2.0;
					double divider1 = 1.0;
					for(int j = 0; j <= step1; j++)
						divider1 *= degree1;
					prv1 += (1.0 / divider1);
					PQ.add(new PVertex(v1, v.svid, prv1));
					explored[v1] = true;
				}
			}
		}
		if(Qmax.size() == 0)
			return null;
		int[] Qmax1 = new int[Qmax.size()];
		for(int i = 0; i < Qmax.size(); i++)
			Qmax1[i] = Qmax.get(i);
		return Qmax1;
	}

}

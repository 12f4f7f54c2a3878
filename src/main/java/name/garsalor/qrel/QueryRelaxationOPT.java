package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.oracle.PVertex;

/**
 * Best-first relaxation seeded at the first theme entity. A vertex's priority bounds the size of a
 * query that can be certified through it.
 */
public class QueryRelaxationOPT implements IQueryRelaxation {

	@Override
	public int[] relaxQuery( MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta, int[] themeEntities, int[] entityes ) throws Exception {
		oracleAgent.clearCache();
		int queryEntities[] = new int[themeEntities.length + entityes.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(entityes, 0, queryEntities, themeEntities.length, entityes.length);
		// priority + sid means the vertex should turn to the sid-th searching entity in Q
		boolean explored[] = new boolean[vertexMax];
		Queue<PVertex> PQ = new PriorityQueue<>(1, PVertex.cmp);
		// init priority is the weight of the theme entity plus one for each other query entity within delta
		double priority = 1.0;
		for(int j = 1; j < queryEntities.length; j++) {
			int dist = oracleAgent.queryDistance(themeEntities[0], queryEntities[j]);
			if(dist <= delta)
				priority += 1.0;
		}
		PQ.add(new PVertex(themeEntities[0], 0, priority));
		explored[themeEntities[0]] = true;
		List<Integer> Qmax = new ArrayList<>();
		int pathDist = delta / 2;
		while(!PQ.isEmpty()) {
			// when pop a vertex from PQ,
			// 1. if its priority <= 1, break since the rest should have a prv ub <= 1, cannot compose a query with size >= 2
			// 2. if its priority <= exist Qmax, break since the query existed already bigger than rest prvs
			// 3. if its distance to the seed priority turned to is larger or equals pathDist, continue
			// 4. if Q with vertex always >= prv, break since the query existed already cannot beat the vertex prv
			// 5. if prv <= Q, continue
			PVertex v = PQ.poll();
			if(v.priority <= 1.0 || v.priority <= Qmax.size())
				break;
			List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, v.vid, Qmax);
			if(Qv != null && Qv.size() > Qmax.size())
				Qmax = Qv;
			int length = oracleAgent.queryDistance(v.vid, themeEntities[v.svid]);
			if(length >= pathDist)
				continue;
			// Qmax already reaches this vertex's bound, so the search stops here.
			if(Qmax.size() == Math.floor(v.priority))
				break;
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for(int[] edge:neighborEdges) {
				int v1 = edge[0];
				int length1 = oracleAgent.queryDistance(v1, themeEntities[v.svid]);
				// Only neighbours exactly one hop farther from the seed are followed, so every
				// step moves outward along a shortest path.
				if(explored[v1] || length1 != length + 1)
					continue;
				double prv1 = 1.0;
				for(int sv: queryEntities) {
					if(sv == themeEntities[v.svid])
						continue;
					// Counts entities reachable within delta through the seed path, e.g. length 1,
					// distance 2 and delta 4 give 4 <= 4, which counts.
					int dist = length + 1 + oracleAgent.queryDistance(v1, sv);
					if(dist <= delta)
						prv1 += 1.0;
				}
				// Vertices that cannot beat Qmax are marked explored without being queued, so no
				// other path reaches them either.
				if(prv1 <= Qmax.size())
					explored[v1] = true;
				else {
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

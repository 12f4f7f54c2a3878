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
 * Same search as OPT, but each priority gains a fraction 1/(degree + 2) that separates vertices
 * with the same whole count.
 */
public class QueryRelaxationOPTpd implements IQueryRelaxation {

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
		// init priority is the weight of the theme entity plus one for each other query entity within delta
		double priority = 1.0;
		for(int j = 1; j < queryEntities.length; j++) {
			int dist = oracleAgent.queryDistance(themeEntities[0], queryEntities[j]);
			if(dist <= delta)
				priority += 1.0;
		}
		Set<IntegerEdge> edges = graphAgent.graph.edgesOf(themeEntities[0]);
		// e.g. degree 3 adds 1/5 = 0.2; the divider is at least 2, so the fraction is at most 0.5
		// and the whole count is unchanged.
		double divider = (edges.size() + 2.0);
		priority += (1.0 / divider);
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
			// floor drops the degree fraction, so pruning compares only the whole count with Qmax.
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
				for(int sv: queryEntities) {
					if(sv == themeEntities[v.svid])
						continue;
					int dist = length + 1 + oracleAgent.queryDistance(v1, sv);
					if(dist <= delta)
						prv1 += 1.0;
				}
				// prv1 is still a whole count here; the fraction is added only to queued vertices.
				if(prv1 <= Qmax.size())
					explored[v1] = true;
				else {
					Set<IntegerEdge> edges1 = graphAgent.graph.edgesOf(v1);
					double divider1 = (edges1.size() + 2.0);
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

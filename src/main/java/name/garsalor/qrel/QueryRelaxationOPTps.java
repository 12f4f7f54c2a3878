/*
 * Searches for the largest set of query entities that SubQuerySpec.OptWithCert accepts for some
 * vertex, or returns null, starting from the first theme entity. Vertices are expanded outward in
 * distance layers in PVertex.cmp order, each scored by the query entities in reach within delta
 * plus 1/2^(step+1), a fraction that shrinks as the farthest reached entity lies beyond delta/2.
 * The checked array limits OptWithCert to one call per vertex.
 */
package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.oracle.PVertex;

/** 
 * Algorithm OPTps
 * 
 * Priority function = the #entities that are within distance delta to v + 
 *                     1 / 2^(step + 1), where step is how far the longest such distance
 *                     exceeds delta / 2 (0 if it does not)
 */
public class QueryRelaxationOPTps  implements IQueryRelaxation
{
	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, 
			MemoryOracleAgent oracleAgent, int delta, int[] themeEntities,
			int[] otherEntities) throws Exception
	{		
		oracleAgent.clearCache();
		
		int[] queryEntities = new int[themeEntities.length+otherEntities.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(otherEntities, 0, queryEntities, themeEntities.length, otherEntities.length);
		
		boolean[] explored = new boolean[vertexMax];
		boolean[] checked = new boolean[vertexMax];
		
		Queue<PVertex> PQ = new PriorityQueue<>(1, PVertex.cmp);
	
		int pathDist = delta / 2;
	
		double priority = 1.0;
		int maxDist = 0;
	
		// Starts at 1 because queryEntities[0] is themeEntities[0], the start itself, already
		// counted in priority.
		for (int j=1; j<queryEntities.length; j++)
		{
			int dist = oracleAgent.queryDistance(themeEntities[0], queryEntities[j]);
			if (dist <= delta)
			{
				priority += 1.0;
				
				if (dist > maxDist)
					maxDist = dist;
			}
		}
		
		// divider becomes 2^(step+1): with delta 6, pathDist 3 and maxDist 5, step 2 gives 8 and a
		// fraction of 0.125.
		int step = maxDist > pathDist ? maxDist - pathDist : 0;
		double divider = 2.0;
		for (int j=0; j<step; j++)
		{
			divider *= 2.0;
		}
	
		priority += 1.0 / divider;
	
		// Source index 0 is passed on to every child, so themeEntities[v.svid] is always the
		// start.
		PQ.add(new PVertex(themeEntities[0], 0, priority));
		explored[themeEntities[0]] = true;
	
		List<Integer> Qmax = new ArrayList<>();
		while (!PQ.isEmpty())
		{
			PVertex v = PQ.poll();
			
			// Flooring drops the fraction, so only the entity count is compared with 1 and with
			// Qmax.
			if (Math.floor(v.priority) <= 1 || Math.floor(v.priority) <= Qmax.size())
				break;
			
			if (!checked[v.vid]) {
				List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, v.vid, Qmax);
				
				if (Qv != null && Qv.size() > Qmax.size())
					Qmax = Qv;
				
				checked[v.vid] = true;
			}
	
			int length = oracleAgent.queryDistance(v.vid, themeEntities[v.svid]);
			
			if (length >= pathDist)
				continue;
	
			if (Qmax.size() == Math.floor(v.priority))
				break;
	
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for (int[] edge : neighborEdges)
			{
				int v1 = edge[0];

				int length1 = oracleAgent.queryDistance(v1, themeEntities[v.svid]);
				
				if (!explored[v1] && length1 == length+1)
				{
					double prv1 = 1.0;
					
					maxDist = 0;
	
					for (Integer sv : queryEntities)
					{
					    // Skips by value, so any copy of the start's id in otherEntities is
					    // skipped too.
					    if (sv == themeEntities[v.svid]) continue;
						int vdis = oracleAgent.queryDistance(v1, sv);
						int dist = length + 1 + vdis;
						
						if (dist <= delta)
						{
							prv1 += 1.0;
							
							// Here maxDist tracks distance from v1, not from the start as at the
							// root.
							if (vdis > maxDist)
								maxDist = vdis;
						}
					}
					
					// The prune uses the bare count, before the fraction is added.
					if (prv1 <= Qmax.size())
					{
						explored[v1] = true;
						continue;
					}
					
					step = maxDist > pathDist ? maxDist - pathDist : 0;
					divider = 2.0;
					for (int j=0; j<step; j++)
						divider *= 2.0;
	
					prv1 += 1.0 / divider;
					PQ.add(new PVertex(v1, v.svid, prv1));
					explored[v1] = true;
				}
			}
		}
	
		if (Qmax.size()==0) 
			return null;
	
		int[] Qmax1 = new int[Qmax.size()];
		for (int i=0;i<Qmax.size(); i++)
		{
			Qmax1[i] = Qmax.get(i);
		}
	
		return Qmax1;
	}

}

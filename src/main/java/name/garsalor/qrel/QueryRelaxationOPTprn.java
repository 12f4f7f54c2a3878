/*
 * Searches for the largest set of query entities, theme entities included, that
 * SubQuerySpec.OptWithCert accepts for some vertex, or returns null. It starts from the theme
 * entity with the smallest counted neighbourhood, expands outward best-first in PrioVertex.cmp
 * order, and scores each vertex by how many query entities it reaches within delta. Each polled
 * vertex's OptWithCert result replaces Qmax only when larger, and the search ends once a polled
 * priority cannot beat Qmax.
 */
package name.garsalor.qrel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.garsalor.beans.PrioVertex;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;

/** 
 * Algorithm OPTprn
 * Priority function is |Q_v| (the number of query entities that are within distance delta to v)
 */
public class QueryRelaxationOPTprn implements IQueryRelaxation
{

	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, 
			MemoryOracleAgent oracleAgent, int delta, int[] themeEntities,
			int[] otherEntities) throws Exception 
	{
		oracleAgent.clearCache();
		
		// Theme entities fill the first slots, so index minSpaceIndex names the same entity in
		// both arrays and i < themeEntities.length marks a mandatory one.
		int[] queryEntities = new int[themeEntities.length+otherEntities.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(otherEntities, 0, queryEntities, themeEntities.length, otherEntities.length);
		
		Queue<PrioVertex> searchQueue = new PriorityQueue<PrioVertex>(1, PrioVertex.cmp);
		boolean[] explored = new boolean[vertexMax];

		int pathDist = delta / 2;
		
		int minSpaceIndex = 0;
		if (themeEntities.length>1)
		{
			int minSearchSpace = Integer.MAX_VALUE;
			for (int i=0; i<themeEntities.length; i++)
			{
				int searchSpace = 0;
				Queue<Integer> preSearchQueue = new ArrayDeque<Integer>();
				preSearchQueue.add(themeEntities[i]);
				boolean[] preSearched = new boolean[vertexMax];
				preSearched[themeEntities[i]] = true;
				
				// Sums neighbour-list sizes over levels 0 to pathDist-1; with pathDist 2 this is
				// the theme's degree plus its neighbours' degrees. The last level is not expanded
				// because its lists would not be counted.
				for (int d=0; d<pathDist; d++)
				{
					Queue<Integer> tempQueue = new ArrayDeque<Integer>();
					tempQueue.addAll(preSearchQueue);
					preSearchQueue.clear();
					
					while (!tempQueue.isEmpty())
					{
						int vertex = tempQueue.poll();
						List<int[]> neighborEdges = graphAgent.getNeighborInfo(vertex);
						searchSpace += neighborEdges.size();
						
						if (d != pathDist-1)
						{
							for (int[] edge : neighborEdges)
							{
								int v1 = edge[0];
								if (!preSearched[v1])
								{
									preSearchQueue.add(v1);
									preSearched[v1] = true;
								}
							}
						}
					}
				}
	
				if (searchSpace < minSearchSpace)
				{
					minSearchSpace = searchSpace;
					minSpaceIndex = i;
				}
			}
		}
		
		// Any theme entity farther than delta from the start rejects the query outright.
		for (int i=0; i<themeEntities.length; i++)
		{
			if (i!=minSpaceIndex && oracleAgent.queryDistance(themeEntities[minSpaceIndex], themeEntities[i]) > delta)
				return null;
		}
		
		double priority = 1.0;
		for (int j=0; j<queryEntities.length; j++)
		{
			if (j != minSpaceIndex)
			{
				int dist = oracleAgent.queryDistance(themeEntities[minSpaceIndex], queryEntities[j]);
				
				if (dist <= delta)
					priority += 1.0;
			}
		}
		
		searchQueue.add(new PrioVertex(themeEntities[minSpaceIndex], priority));
		explored[themeEntities[minSpaceIndex]] = true;

		List<Integer> Qmax = new ArrayList<Integer>();
		while (!searchQueue.isEmpty())
		{
            PrioVertex v = searchQueue.poll();
            
			// The whole search ends, not just this vertex, once the polled priority falls below
			// the theme count or cannot exceed Qmax's size.
			if (v.priority < themeEntities.length || v.priority <= 1 || v.priority <= Qmax.size())
				break;
			
			List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, v.vid, Qmax);
			
			if (Qv != null && Qv.size() > Qmax.size())
				Qmax = Qv;
	
			int length = oracleAgent.queryDistance(v.vid, themeEntities[minSpaceIndex]);
			
			if (length >= pathDist)
				continue;
	
			if (Qmax.size() == Math.floor(v.priority))
				break;
	
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for (int[] edge : neighborEdges)
			{
				int v1 = edge[0];
				int length1 = oracleAgent.queryDistance(v1, themeEntities[minSpaceIndex]);
				
				// Only neighbours one step farther from the start are taken, so the search grows
				// in distance layers.
				if (!explored[v1] && length1 == length+1)
				{
					double prv1 = 1.0;
					for (int i=0; i<queryEntities.length; i++)
					{
					    if (i==minSpaceIndex) continue;
					    
						// Example with delta 4 and length1 1: an entity 3 away counts (sum 4), one
						// 4 away does not (sum 5).
						int dist = length1 + oracleAgent.queryDistance(v1, queryEntities[i]);
						
						if (i<themeEntities.length && dist > delta)
						{
							// A theme entity out of reach zeroes the priority, so the size check
							// below always drops v1.
							prv1 = 0.0;
							break;
						}
					
						if (dist <= delta) prv1 += 1.0;  
					}
					
					// Marked before pruning, so a dropped vertex is never reconsidered from
					// another parent.
					explored[v1] = true;
					if (prv1 <= Qmax.size()) continue;
					
					searchQueue.add(new PrioVertex(v1, prv1));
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

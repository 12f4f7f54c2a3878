/*
 * Searches for the largest set of query entities, theme entities included, that
 * SubQuerySpec.OptWithCert accepts for some vertex, or returns null. It starts at the theme entity
 * with the smallest counted neighbourhood, expands outward layer by layer in PrioVertex.cmp order,
 * and scores each vertex by the query entities it reaches within delta plus 1/(edge count + 2).
 * Each polled vertex's OptWithCert result replaces Qmax only when larger.
 */
package name.garsalor.qrel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import name.garsalor.beans.PrioVertex;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.beans.IntegerEdge;

/** 
 * Algorithm OPTprnd
 * Priority(v) = |Qv' (s_v) | + 1 / (deg(v) + 2)
 * Qv'(s) is the set of query entities including entity s that are within distance delta to v
 */
public class QueryRelaxationOPTprnd implements IQueryRelaxation
{

	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, 
			MemoryOracleAgent oracleAgent, int delta, int[] themeEntities,
			int[] otherEntities) throws Exception 
	{
		oracleAgent.clearCache();
		
		// Theme entities come first, so i < themeEntities.length marks a mandatory entity and
		// index minSpaceIndex is the start in both arrays.
		int[] queryEntities = new int[themeEntities.length+otherEntities.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(otherEntities, 0, queryEntities, themeEntities.length, otherEntities.length);
		
		Queue<PrioVertex> searchQueue = new PriorityQueue<>(1, PrioVertex.cmp);
		boolean[] explored = new boolean[vertexMax];

		// Integer division: delta 5 gives radius 2; delta 0 or 1 gives 0.
		int pathDist = delta / 2;
		
		int minSpaceIndex = 0;
		if (themeEntities.length>1)
		{
			int minSearchSpace = Integer.MAX_VALUE;
			for (int i=0; i<themeEntities.length; i++)
			{
				int searchSpace = 0;
				Queue<Integer> preSearchQueue = new ArrayDeque<>();
				preSearchQueue.add(themeEntities[i]);
				boolean[] preSearched = new boolean[vertexMax];
				preSearched[themeEntities[i]] = true;
				
				// Counts neighbour-list entries over levels 0 to pathDist-1; the last level's
				// neighbours are never enqueued.
				for (int d=0; d<pathDist; d++)
				{
					Queue<Integer> tempQueue = new ArrayDeque<>();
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
				
				// Strict < keeps the earliest theme entity on ties, and index 0 when only one
				// exists.
				if (searchSpace < minSearchSpace)
				{
					minSearchSpace = searchSpace;
					minSpaceIndex = i;
				}
			}
		}
		
		// Any theme entity beyond delta from the start rejects the query.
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
		
		Set<IntegerEdge> edges = graphAgent.graph.edgesOf(themeEntities[minSpaceIndex]);
		double divider = edges.size() + 2; // adding 2 keeps the divider above zero 
		// The fraction lies in (0, 0.5], so it never changes the integer count: a start with 3
		// edges and count 4 gets 4 + 1/5 = 4.2.
		priority += 1.0 / divider;
		
		searchQueue.add(new PrioVertex(themeEntities[minSpaceIndex], priority));
		explored[themeEntities[minSpaceIndex]] = true;
		
		List<Integer> Qmax = new ArrayList<>();
		
		while (!searchQueue.isEmpty())
		{
            PrioVertex v = searchQueue.poll();
			
			// Compared with the fractional value, so priority 3.2 still passes a Qmax of size 3.
			if (v.priority < themeEntities.length || v.priority <= 1 || v.priority <= Qmax.size())
				break;
			
			List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, v.vid, Qmax);
			
			if (Qv != null && Qv.size() > Qmax.size())
				Qmax = Qv;

			int length = oracleAgent.queryDistance(v.vid, themeEntities[minSpaceIndex]);
			
			// Vertices at the radius are evaluated but not expanded.
			if (length >= pathDist)
				continue;

			// Flooring strips the degree fraction, so this stops when Qmax already matches the
			// vertex's count.
			if (Qmax.size() == Math.floor(v.priority))
				break;

			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for (int[] edge : neighborEdges)
			{
				int v1 = edge[0];

				int length1 = oracleAgent.queryDistance(v1, themeEntities[minSpaceIndex]);
				
				if (!explored[v1] && length1 == length+1)
				{
					double prv1 = 1.0;
					boolean isPrunable = false;
					for (int i=0; i<queryEntities.length; i++)
					{
						if (i==minSpaceIndex) continue;
						
						// Equals length1 plus the distance, since only length1 == length + 1
						// reaches here.
						int dist = length + 1 + oracleAgent.queryDistance(v1, queryEntities[i]);
						
						if (i<themeEntities.length && dist > delta)
						{
							isPrunable = true;
							break;
						}
					
						if (dist <= delta) prv1 += 1.0;  
					}
					
										
					// A mandatory entity out of reach drops v1 and marks it explored for good.
					if (isPrunable == true) // prunable
					{
						explored[v1] = true;
						continue;
					}
					
					if (prv1 <= Qmax.size())
					{
						explored[v1] = true;
						continue;
					}
					
					// Added only after the count check, so the prune compares the bare count; 0
					// edges adds 0.5, 8 edges adds 0.1.
					Set<IntegerEdge> edges1 = graphAgent.graph.edgesOf(v1);
					double divider1 = edges1.size() + 2; // adding 2 keeps the divider above zero 
					prv1 += 1.0 / divider1;
					
					searchQueue.add(new PrioVertex(v1, prv1));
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

/*
 * Runs a breadth-first search from all query vertices at once, calls SubQuery.OptWithCert on every
 * reached vertex and keeps the largest sub-query it returns. Each queued vertex remembers its
 * source query vertex. A single explored array is shared by all sources, so a vertex is visited
 * only from whichever source reaches it first.
 */
package name.fenvotia.alg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.oracle.Vertex;

public class QueryRelBasic implements IQueryRel {
	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
			int D, int... VQ) throws Exception {
		oracleAgent.clearCache();
		Queue<Vertex> QU = new ArrayDeque<Vertex>();
		// 存放已访问过的顶点的标志数组
		boolean[] explored = new boolean[10000000];
		for (Integer svid : VQ)
		{
			QU.add(new Vertex(svid, svid));
			explored[svid] = true;
		}
		// 用于存放最大解
		List<Integer> Qmax = new ArrayList<Integer>();

		int pathDist = D / 2;// 路径最大长度
		int loopCount = 0;
		while (!QU.isEmpty())
		{
			loopCount++;

			Vertex v = QU.poll();
			List<Integer> Qv = SubQuery.OptWithCert(graphAgent, oracleAgent, D, VQ, v.vid, Qmax);
			
			if (Qv != null && Qv.size() > Qmax.size())
			{
				Qmax = Qv;
			}
			// Only vertices closer than D/2 to their source expand; with D=4, vertices at distance
			// 0 and 1 expand, so the search reaches distance 2.
			if (oracleAgent.queryDistance(v.vid, v.svid) < pathDist)
			{
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);

				for (int[] edge : neighborEdges)
				{
					int v1 = edge[0];
					if (!explored[v1])
					{
						QU.add(new Vertex(v1, v.svid));
						explored[v1] = true;
					}
				}
			}
		}
		// Returns null rather than an empty array when no vertex yields a sub-query.
		if (Qmax.size() == 0) return null;
		
		int[] Qmax1=new int[Qmax.size()];
		for (int i = 0; i < Qmax.size(); i++) {
			Qmax1[i]=Qmax.get(i);
		}
		return Qmax1;
	}
}

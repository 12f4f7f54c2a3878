/*
 * Finds the largest relaxed sub-query by breadth-first search from one theme entity. At each
 * reached vertex it calls SubQuerySpec.OptWithCert and keeps the longest list returned. With
 * several theme entities, it first counts the neighbor edges met within delta/2 levels of each one
 * and starts from the entity with the smallest count. Vertices at oracle distance delta/2 or more
 * from that start are still checked but not expanded. Both phase timings are left in the public
 * fields, and null is returned when no sub-query is found.
 */
package name.garsalor.qrel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;

public class QueryRelaxationBSC implements IQueryRelaxation {

	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta, int[] themeEntities, int[] otherEntities) throws Exception {
		oracleAgent.clearCache();
		clearTime();
		int queryEntities[] = new int[themeEntities.length + otherEntities.length];
		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
		System.arraycopy(otherEntities, 0, queryEntities, themeEntities.length, otherEntities.length);
		
		Queue<Integer> searchQueue = new ArrayDeque<>();
		// Vertex ids are used as indexes here, so every id reached must be below vertexMax.
		boolean explored[] = new boolean[vertexMax];
		// Integer division, so delta 5 gives 2 levels; a delta below 2 gives 0, the level loop
		// never runs, every count stays 0 and index 0 is kept.
		int pathDist = delta / 2;
		int minSpaceIndex = 0;
		if(themeEntities.length > 1) {
			// find minimum preSearch space
			long preSearchStart = System.currentTimeMillis();
			int minSearchSpace = Integer.MAX_VALUE;
			for(int i = 0; i < themeEntities.length; i++) {
				int searchSpace = 0;
				Queue<Integer> preSearchQueue = new ArrayDeque<>();
				preSearchQueue.add(themeEntities[i]);
				boolean preSearched[] = new boolean[vertexMax];
				preSearched[themeEntities[i]] = true;
				for(int d = 0; d < pathDist; d++) {
					Queue<Integer> tempQueue = new ArrayDeque<>();
					tempQueue.addAll(preSearchQueue);
					preSearchQueue.clear();
					while(!tempQueue.isEmpty()) {
						int vertex = tempQueue.poll();
						List<int[]> neighborEdges = graphAgent.getNeighborInfo(vertex);
						searchSpace += neighborEdges.size();
						// the last level needs no further expansion
						if(d == pathDist - 1) {
							continue;
						}
						for(int[] edge: neighborEdges) {
							int v1 = edge[0];
							if(!preSearched[v1]) {
								preSearchQueue.add(v1);
								preSearched[v1] = true;
							}
						}
					}
				}
				// Strict comparison keeps the earliest theme entity on ties.
				if(searchSpace < minSearchSpace) {
					minSearchSpace = searchSpace;
					minSpaceIndex = i;
				}
			}
			preSearchTime = (System.currentTimeMillis() - preSearchStart);
		}
		long searchCertifyStart = System.currentTimeMillis();
		searchQueue.add(themeEntities[minSpaceIndex]);
		explored[themeEntities[minSpaceIndex]] = true;
		List<Integer> Qmax = new ArrayList<>();
		while(!searchQueue.isEmpty()) {
			int vertex = searchQueue.poll();
			// The best list so far is passed in, and Qmax is only replaced by a strictly longer
			// result, never changed here.
			List<Integer> Qv = SubQuerySpec.OptWithCert(graphAgent, oracleAgent, delta, themeEntities, queryEntities, vertex, Qmax);
			if(Qv != null && Qv.size() > Qmax.size())
				Qmax = Qv;
			if(oracleAgent.queryDistance(vertex, themeEntities[minSpaceIndex]) >= pathDist)
				continue;
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(vertex);
			for(int[] edge:neighborEdges) {
				int v1 = edge[0];
				if(!explored[v1]) {
					searchQueue.add(v1);
					explored[v1] = true;
				}
			}
		}
		// The time is recorded before the early return too.
		if(Qmax.size() == 0) {
			searchCertifyTime = (System.currentTimeMillis() - searchCertifyStart);
			return null;
		}
		int[] Qmax1 = new int[Qmax.size()];
		for(int i = 0; i < Qmax.size(); i++)
			Qmax1[i] = Qmax.get(i);
		searchCertifyTime = (System.currentTimeMillis() - searchCertifyStart);
		return Qmax1;
	}

	public long preSearchTime = 0;
	public long searchCertifyTime = 0;

	/**
	 * Called at the start of each relaxQuery, so the fields describe only the latest call.
	 */
	public void clearTime() {
		preSearchTime = 0;
		searchCertifyTime = 0;
	}
}

/*
 * Searches the graph for a vertex from which the heaviest set of query entities can be gathered
 * within delta, using a best-first search with an upper-bound priority for pruning. With specific
 * entities, the specific entity whose neighbourhood has the fewest edges is chosen as anchor.
 * Every other specific entity must be within delta of it. Search then spreads outward from the
 * anchor, scoring each visited vertex with SubQueryWeightSpec.OptWithCert. Without specific
 * entities, every query entity is a search source, and vertices are scored with
 * SubQueryWeightNoSpec.OptWithCert. In both branches Qmax holds the best set so far, and the ids
 * of its entities are returned, or null if it is empty.
 */
package name.garsalor.qrel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.garsalor.beans.KGEntity;
import name.garsalor.beans.PrioVertex;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.oracle.PVertex;

public class QueryRelaxCentOPT implements IQueryRelaxCent{

	/**
	 * Wall-clock milliseconds of the anchor selection and of the certify-and-search phase of the
	 * last specific-entity call.
	 */
	public long preSearchTime;
	public long searchCertTime;
	@Override
	public int[] relaxQuery(MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta,
							KGEntity[] queryEntities, int []specificEntities) throws Exception {
		oracleAgent.clearCache();

		// Integer division: delta 5 gives 2, so search vertices lie at most two hops from their
		// source.
		int pathDist = delta / 2;
		if ( specificEntities != null ) {
			Queue<PrioVertex> searchQueue = new PriorityQueue<>(1, PrioVertex.cmp);
			// indexed by vertex id
			boolean explored[] = new boolean[vertexMax];
			long preSearchStart = System.currentTimeMillis();
			int minSpaceIndex = 0;
			// With one specific entity there is nothing to compare, and index 0 is the anchor.
			if ( specificEntities.length > 1 ) {
				int minSearchSpace = Integer.MAX_VALUE;
				for ( int i=0;i<specificEntities.length;i++ ){
					int searchSpace = 0;
					Queue<Integer> preSearchQueue = new ArrayDeque<>();
					preSearchQueue.add(specificEntities[i]);
					boolean[] preSearched = new boolean[vertexMax];
					preSearched[specificEntities[i]] = true;
					// Counts neighbour edges of vertices up to pathDist-1 hops away. With pathDist
					// 2, the source's degree and its neighbours' degrees are summed, and the last
					// layer is not enqueued.
					for ( int d=0; d < pathDist; d++ ) {
						Queue<Integer> tempQueue = new ArrayDeque<>();
						tempQueue.addAll(preSearchQueue);
						preSearchQueue.clear();
						while ( !tempQueue.isEmpty() ) {
							int vertex = tempQueue.poll();
							List<int[]> neighborEdges = graphAgent.getNeighborInfo(vertex);
							searchSpace += neighborEdges.size();
							if ( d == pathDist - 1 ) {
								continue;
							}
							for (int[] edge : neighborEdges) {
								int v1 = edge[0];
								if (preSearched[v1]) {
									continue;
								}
								preSearchQueue.add(v1);
								preSearched[v1] = true;
							}
						}
					}
					// Strict less-than keeps the earliest entity on equal search spaces; if
					// pathDist is 0, every space is 0 and index 0 is chosen.
					if ( searchSpace < minSearchSpace ) {
						minSearchSpace = searchSpace;
						minSpaceIndex = i;
					}
				}
			}
			preSearchTime = System.currentTimeMillis() - preSearchStart;
			long searchCertStart = System.currentTimeMillis();
			// All specific entities must lie within delta of the anchor, or no answer can contain
			// them all.
			for ( int i=0;i < specificEntities.length;i++ ) {
				if ( i == minSpaceIndex ) {
					continue;
				}
				if (oracleAgent.queryDistance(specificEntities[minSpaceIndex], specificEntities[i]) > delta) {
					searchCertTime = System.currentTimeMillis() - searchCertStart;
					return null;
				}
			}
			// The anchor's starting priority is its own centrality plus that of each query entity
			// within delta of it.
			double priority = queryEntities[minSpaceIndex].centrality;
			for ( int j=0; j<queryEntities.length ;j++  ) {
				if ( j == minSpaceIndex ){
					continue;
				}
				int dist = oracleAgent.queryDistance(specificEntities[minSpaceIndex], queryEntities[j].id);
				if ( dist <= delta ) {
					priority += queryEntities[j].centrality;
				}
			}
			searchQueue.add(new PrioVertex(specificEntities[minSpaceIndex], priority));
			explored[specificEntities[minSpaceIndex]] = true;
			List<KGEntity> Qmax = new ArrayList<>();
			double specPriority = 0;
			// Any accepted answer must contain all specific entities, so their summed centrality
			// is a floor below which popped vertices are useless.
			for ( int i = 0;i < specificEntities.length ; i++ ){
				specPriority += queryEntities[i].centrality;
			}
			double currentPriority = 0;
			while (!searchQueue.isEmpty()) {
				PrioVertex v = searchQueue.poll();
				// Priorities act as upper bounds, so a vertex that cannot beat the best set or
				// reach the floor ends the search.
				if (v.priority <= currentPriority || v.priority < specPriority) {
					break;
				}
				List<KGEntity> Qv = SubQueryWeightSpec.OptWithCert(graphAgent, oracleAgent, delta,
						specificEntities, queryEntities, v.vid,Qmax);
				double newPriority = KGEntitySetWeightCalc.computeTotalWeight(Qv);
				if (Qv != null && newPriority > currentPriority) {
					Qmax = Qv;
					currentPriority = newPriority;
				}
				// Vertices at pathDist from the anchor are scored but not expanded.
				int curDist = oracleAgent.queryDistance(v.vid, specificEntities[minSpaceIndex]);
				if ( curDist >= pathDist ) {
					continue;
				}
				if ( v.priority <= currentPriority ) {
					break;
				}
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
				for (int[] edge : neighborEdges) {
					int neighbor = edge[0];
					int neighborDist = oracleAgent.queryDistance(neighbor, specificEntities[minSpaceIndex]);
					// Only neighbours exactly one hop farther from the anchor are taken, so the
					// search moves strictly outward in layers.
					if (explored[neighbor] || neighborDist != curDist + 1) {
						continue;
					}
					double neighborPriority = queryEntities[minSpaceIndex].centrality;
					for (int i = 0; i < queryEntities.length; i++) {
						if (i == minSpaceIndex) {
							continue;
						}
						int dist = neighborDist + oracleAgent.queryDistance(neighbor, queryEntities[i].id);
						// Leaving a specific entity out of reach zeroes the bound, and since it
						// then cannot exceed currentPriority, the neighbour is dropped.
						if ( i < specificEntities.length && dist > delta ) {
							neighborPriority = 0;
							break;
						}
						if (dist <= delta) {
							neighborPriority += queryEntities[i].centrality;
						}
					}
					// Marked explored even when pruned, so it is never re-scored from another
					// parent.
					explored[neighbor] = true;
					if (neighborPriority <= currentPriority) {
						continue;
					}
					searchQueue.add(new PrioVertex(neighbor, neighborPriority));
				}
			}
			searchCertTime = System.currentTimeMillis() - searchCertStart;
			if ( Qmax.size() == 0 ){
				return null;
			}
			int[] result = new int[Qmax.size()];
			for ( int i=0; i < Qmax.size(); i++ ) {
				result[i] = Qmax.get(i).id ;
			}
			return result;
		} else {
			// Exploration is tracked per source, so the same vertex can be expanded once from each
			// query entity.
			boolean explored[][] = new boolean[queryEntities.length][vertexMax];
			// Shared across sources, so each vertex is scored by OptWithCert at most once even
			// when several sources reach it.
			boolean checked[] = new boolean[vertexMax];
			Queue<PVertex> PQ = new PriorityQueue<>(1, PVertex.cmp);
			double[] priority = new double[queryEntities.length];
			// Each pair within delta adds the other's centrality to both entries; the entity's own
			// centrality is added below.
			for ( int i=0; i < queryEntities.length - 1; i++ ) {
				for ( int j = i + 1; j < queryEntities.length; j++ ) {
					int dist = oracleAgent.queryDistance(queryEntities[i].id, queryEntities[j].id);
					if ( dist <= delta ){
						priority[i] += queryEntities[j].centrality;
						priority[j] += queryEntities[i].centrality;
					}
				}
			}
			for ( int i=0;i < queryEntities.length; i++ ) {
				priority[i] += queryEntities[i].centrality;
				PQ.add(new PVertex(queryEntities[i].id, i, priority[i]));
				explored[i][queryEntities[i].id] = true;
			}
			List<KGEntity> Qmax = new ArrayList<>();
			double currentPriority = 0;
			while (!PQ.isEmpty()) {
				PVertex v = PQ.poll();
				if (v.priority <= currentPriority) {
					break;
				}
				if (!checked[v.vid]) {
					List<KGEntity> Qv = SubQueryWeightNoSpec.OptWithCert(graphAgent, oracleAgent, delta,
							queryEntities, v.vid, Qmax);
					if (Qv != null) {
						double newPriority = KGEntitySetWeightCalc.computeTotalWeight(Qv);
						if (newPriority > currentPriority) {
							Qmax = Qv;
							currentPriority = newPriority;
						}
					}
					checked[v.vid] = true;
				}
				// Distance is measured to this entry's own source, svid, not to any other query
				// entity.
				int curDist = oracleAgent.queryDistance(v.vid, queryEntities[v.svid].id);
				if ( curDist >= pathDist ) {
					continue;
				}
				if ( v.priority <= currentPriority ) {
					break;
				}
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
				for (int[] edge : neighborEdges) {
					int neighbor = edge[0];
					int neighborDist = oracleAgent.queryDistance(neighbor, queryEntities[v.svid].id);
					if (explored[v.svid][neighbor] || neighborDist != curDist + 1) {
						continue;
					}
					double neighborPriority = queryEntities[v.svid].centrality;
					for (KGEntity sv : queryEntities) {
						if (sv.id == queryEntities[v.svid].id) {
							continue;
						}
						// curDist + 1 equals neighborDist here, because of the one-hop-farther
						// filter above.
						int dist = curDist + 1 + oracleAgent.queryDistance(neighbor, sv.id);
						if (dist <= delta) {
							neighborPriority += sv.centrality;
						}
					}
					if (neighborPriority <= currentPriority) {
						explored[v.svid][neighbor] = true;
						continue;
					}
					PQ.add(new PVertex(neighbor, v.svid, neighborPriority));
					explored[v.svid][neighbor] = true;
				}
			}
			// An empty Qmax means no vertex produced a set heavier than zero, which is reported as
			// null.
			if ( Qmax.size() == 0 ){
				return null;
			}
			int[] result = new int[Qmax.size()];
			for ( int i=0; i < Qmax.size(); i++ ) {
				result[i] = Qmax.get(i).id ;
			}
			return result;
		}
	}
}

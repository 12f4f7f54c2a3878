/*
 * Decides whether the query entities can be linked within delta hops by best-first expansion from
 * each entity. Instead of path trees it uses distance oracle answers: each queue entry stores the
 * entity that grew it and the entities within pathLength of its node. One and two entities are
 * answered directly. The integer part of a score counts the entities judged reachable, and the
 * fractional part rewards low degree and a small farthest distance. When the integer part equals
 * the size of the entry's entity list, those entities are returned, after a meeting-point check
 * when delta is odd. Timing totals from timeRecord and DistanceCache are printed before each
 * return after the early cases.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AStarTimeBean;
import name.fenvotia.beans.DistanceCache;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.AStarNode;

public class AssociationFinderAStarSemiP2 implements IQueryRel {
	public AStarTimeBean timeRecord = new AStarTimeBean();

	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
							int delta, int... queryEntities) throws Exception {
		oracleAgent.clearCache();
		int entityNumber = queryEntities.length;
		// A single entity returns null; two entities need just one distance query and are returned
		// unchanged when within delta.
		if (entityNumber == 1)
			return null;
		if (entityNumber == 2) {
			int dist = oracleAgent.queryDistance(queryEntities[0], queryEntities[1]);
			if (dist <= delta)
				return queryEntities;
			return null;
		}
		int pathLength = (delta + 1) / 2;
		finder.associationLimit = 1;
		timeRecord = new AStarTimeBean();
		// One set per entity of the ids already enqueued from it, seeded with the entity, so each
		// id is enqueued at most once per entity.
		ArrayList<HashSet<Integer>> totalQENodes = new ArrayList<HashSet<Integer>>();
		long neighborTime = 0;
		for (int i = 0; i < entityNumber; i++) {
			HashSet<Integer> qeNodes = new HashSet<Integer>();
			qeNodes.add(queryEntities[i]);
			totalQENodes.add(qeNodes);
		}

		Queue<AStarNode> prioQueue = new PriorityQueue<AStarNode>(AStarNode.cmp);
		// 初始化 score
		double scores[] = new double[entityNumber];
		ArrayList<ArrayList<Integer>> currentQEs = new ArrayList<ArrayList<Integer>>(); //初始化，查询实体列表里有自己
		for (int i = 0; i < entityNumber; i++) {
			ArrayList<Integer> curQE = new ArrayList<Integer>();
			curQE.add(queryEntities[i]);
			currentQEs.add(curQE);
		}
		// Each entity's farthest distance to any other query entity, which feeds the fractional
		// bonus below.
		int maxDists[] = new int[entityNumber];
		for (int i = 0; i < entityNumber-1; i++) {
			for (int j = i + 1; j < entityNumber; j++) {
				long oracleDistTime =System.nanoTime();
				int dist = oracleAgent.queryDistance(queryEntities[i], queryEntities[j]);
				timeRecord.oracleDistTime += System.nanoTime() - oracleDistTime;
				timeRecord.oracleDistCount++;
				// Scores start at 0 and gain 1 for each partner within 2 * pathLength.
				if (dist <= 2 * pathLength) {
					scores[i] += 1.0;
					scores[j] += 1.0;
				}
				// Partners within pathLength join each other's list, the set later compared with
				// the integer part of the score.
				if (dist <= pathLength) {
					currentQEs.get(i).add(queryEntities[j]);
					currentQEs.get(j).add(queryEntities[i]);
				}
				if (dist > maxDists[i])
					maxDists[i] = dist;
				if (dist > maxDists[j])
					maxDists[j] = dist;
			}
		}

		for (int i = 0; i < entityNumber; i++) {
			long neighborStart = System.nanoTime();
			Set<IntegerEdge> edges = graphAgent.graph.edgesOf(queryEntities[i]);
			neighborTime += System.nanoTime() - neighborStart;
			double degree = edges.size() + 1.0;
			double divider = 1.0;
			// divider is degree raised to step+1; for example 3 edges (degree 4), maxDist 4 and
			// pathLength 2 give step 2, divider 64 and a bonus of 1/64. With step 0 the divider is
			// 1.0001, so the bonus stays just below 1 and does not raise the integer part.
			int step = maxDists[i] > pathLength ? (maxDists[i] - pathLength) : 0;
			if (step != 0) {
				for (int c = 0; c <= step; c++)	//幂
					divider *= degree;
			} else
				divider = 1.0001;
			scores[i] += (1.0 + 1.0 / divider);
		}

		// 初始化 prioQueue
		for (int i = 0; i < entityNumber; i++) {
			AStarNode asnode = new AStarNode(queryEntities[i], scores[i], i, currentQEs.get(i));
			long queueInStart = System.nanoTime();
			prioQueue.add(asnode);
			timeRecord.queueInTime += System.nanoTime() - queueInStart;
		}

		int loopCount = 0;
		while (!prioQueue.isEmpty()) {
			loopCount++;
			long queueOutStart = System.nanoTime();
			AStarNode endNode = prioQueue.poll();
			timeRecord.queueOutTime += System.nanoTime() - queueOutStart;
			double score = endNode.score;
			ArrayList<Integer> curQE = endNode.currentQEs;

			// An integer part of 1 means the entry has no partner counted, so the search ends with
			// null.
			if (Math.floor(score) == 1) {
				System.out.println("loopCount:" + loopCount);
				System.out.println(timeRecord + ", neighborTime=" + neighborTime);
				System.out.println("oracleCount=" + DistanceCache.oracleCount + ", oracleTime=" +
						DistanceCache.oracleTime + "ns, cacheCount=" + DistanceCache.cacheCount + ", cacheTime=" +
						DistanceCache.cacheTime + "ns");
				return null;
			}

			/**
			 * find association
			 */
			//分数整数部分等于当前节点可到达的查询实体个数时，检查这些实体能否关联
			if (Math.floor(score) == curQE.size()) {
				int[] entities = new int[curQE.size()];
				for (int i = 0; i < curQE.size(); i++)
					entities[i] = curQE.get(i);
				// With even delta, two paths of at most pathLength each sum to at most delta, so
				// the list is accepted at once. With odd delta they could sum to delta+1 (delta 5:
				// 3+3=6).
				if (delta % 2 == 0) {
					System.out.println("loopCount:" + loopCount);
					System.out.println(timeRecord + ", neighborTime=" + neighborTime);
					System.out.println("oracleCount=" + DistanceCache.oracleCount + ", oracleTime=" +
							DistanceCache.oracleTime + "ns, cacheCount=" + DistanceCache.cacheCount + ", cacheTime=" +
							DistanceCache.cacheTime + "ns");
					return entities;
				}
				else {
					ArrayList<Integer> lessPathQEs = new ArrayList<Integer>();
					ArrayList<Integer> equalPathQEs = new ArrayList<Integer>();
					for (int entityId : entities) {
						long oracleDistTime =System.nanoTime();
						int dist = oracleAgent.queryDistance(entityId, endNode.id);
						timeRecord.oracleDistTime += System.nanoTime() - oracleDistTime;
						timeRecord.oracleDistCount++;
						if (dist < pathLength)
							lessPathQEs.add(entityId);
						else
							equalPathQEs.add(entityId);
					}
					// At most one entity at the full pathLength keeps every pair within
					// (pathLength-1)+pathLength = delta, for example 2+3=5 when delta is 5.
					if (equalPathQEs.size() <= 1) {
						System.out.println("loopCount:" + loopCount);
						System.out.println(timeRecord + ", neighborTime=" + neighborTime);
						System.out.println("oracleCount=" + DistanceCache.oracleCount + ", oracleTime=" +
								DistanceCache.oracleTime + "ns, cacheCount=" + DistanceCache.cacheCount + ", cacheTime=" +
								DistanceCache.cacheTime + "ns");
						return entities;
					}
					// Otherwise each neighbor is tried as a meeting point, which succeeds when
					// every entity at full length is closer than pathLength to it.
					List<int[]> neighborEdges = graphAgent.getNeighborInfo(endNode.id);
					for (int[] edge: neighborEdges) {
						int neighborId = edge[0];
						int flag = 0;
						for (int entityId : equalPathQEs) {
							long oracleDistTime =System.nanoTime();
							int dist = oracleAgent.queryDistance(entityId, neighborId);
							timeRecord.oracleDistTime += System.nanoTime() - oracleDistTime;
							timeRecord.oracleDistCount++;
							if (dist < pathLength)
								flag++;
						}
						if (flag == equalPathQEs.size()) {
							System.out.println("loopCount:" + loopCount);
							System.out.println(timeRecord + ", neighborTime=" + neighborTime);
							System.out.println("oracleCount=" + DistanceCache.oracleCount + ", oracleTime=" +
									DistanceCache.oracleTime + "ns, cacheCount=" + DistanceCache.cacheCount + ", cacheTime=" +
									DistanceCache.cacheTime + "ns");
							return entities;
						}
					}
				}
			}

			/**
			 * compute and add neighbor
			 */
			int startIndex = endNode.qeIndex;
			long oracleDistTime =System.nanoTime();
			int startDist = oracleAgent.queryDistance(endNode.id, queryEntities[startIndex]);
			timeRecord.oracleDistTime += System.nanoTime() - oracleDistTime;
			timeRecord.oracleDistCount++;
			if (startDist >= pathLength)
				continue;
			long neighborStart = System.nanoTime();
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(endNode.id);
			neighborTime += System.nanoTime() - neighborStart;
			for (int[] edge : neighborEdges) {
				long neighborStart3 = System.nanoTime();
				int neighborId = edge[0];
				// The set is updated when the neighbor is enqueued, so a later, shorter route from
				// the same entity to this id is skipped.
				if (totalQENodes.get(startIndex).contains(neighborId))
					continue;
				totalQENodes.get(startIndex).add(neighborId);
				// The neighbor is taken to be one hop farther than endNode, not its oracle
				// distance from the start entity.
				int nextDist = startDist+1;
				double newscore = 0.0;
				int maxDist = 0;
				ArrayList<Integer> neighcurQE = new ArrayList<Integer>();
				neighcurQE.add(queryEntities[startIndex]);
				neighborTime += System.nanoTime() - neighborStart3;
				for (int qe : queryEntities) {
					if (qe == queryEntities[startIndex])
						continue;	//当前路径的始节点,自己和自己的距离就是0
					long oracleDistTime2 =System.nanoTime();
					int dist = oracleAgent.queryDistance(neighborId, qe);
					timeRecord.oracleDistTime += System.nanoTime() - oracleDistTime2;
					timeRecord.oracleDistCount++;
					// For example, with pathLength 2, nextDist 2 and dist 2, the sum 4 <= 4 counts
					// this entity.
					if (nextDist + dist <= 2 * pathLength)
						newscore += 1.0;
					// The new list starts with the growing entity; the others join when within
					// pathLength of the neighbor.
					if (dist <= pathLength)
						neighcurQE.add(qe);
					if (dist > maxDist)
						maxDist = dist;
				}
				long neighborStart2 = System.nanoTime();
				Set<IntegerEdge> edges = graphAgent.graph.edgesOf(neighborId);
				neighborTime += System.nanoTime() - neighborStart2;
				double degree = edges.size() + 1.0;
				double divider = 1.0;
				int step = maxDist > pathLength ? (maxDist - pathLength) : 0;
				if (step != 0) {
					for (int c = 0; c <= step; c++)
						divider *= degree;
				} else
					divider = 1.0001;
				// The same degree and farthest-distance bonus as in the initial scoring adds 1
				// plus a fraction.
				newscore += (1.0 + 1.0 / divider);
				AStarNode asnode = new AStarNode(neighborId, newscore, startIndex, neighcurQE);
				long queueInStart = System.nanoTime();
				prioQueue.add(asnode);
				timeRecord.queueInTime += System.nanoTime() - queueInStart;
			}
		}

		System.out.println("loopCount:" + loopCount);
		System.out.println(timeRecord + ", neighborTime=" + neighborTime);
		System.out.println("oracleCount=" + DistanceCache.oracleCount + ", oracleTime=" +
				DistanceCache.oracleTime + "ns, cacheCount=" + DistanceCache.cacheCount + ", cacheTime=" +
				DistanceCache.cacheTime + "ns");
		return null;
	}
}

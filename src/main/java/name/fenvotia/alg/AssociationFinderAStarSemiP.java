/*
 * Searches the graph best-first, starting from every query entity, for a node that paths from
 * several query entities reach within the distance budget. Each tree node keeps a link to its
 * father, and each path ends at a sentinel whose id is -1. For each entity, totalQEEntryMap maps a
 * node id to every tree node with that id grown from that entity. A queue entry's score is 1, plus
 * a small degree term, plus roughly 1 for each other entity that looks reachable. When the integer
 * part of a polled score equals the number of entities reaching that node, CombinationUtil is
 * asked to build associations from their paths.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AStarTimeBean;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.oracle.SNode;
import name.fenvotia.util.CombinationUtil;

public class AssociationFinderAStarSemiP implements IQueryRel {
	public AStarTimeBean timeRecord = new AStarTimeBean();

	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
							int delta, int... queryEntities) {
		// With 3 entities and delta 4, divider is 24, so a pair at distance 2 adds 1 + 1/48 to
		// each score. The bonuses of all the other entities stay below 1.
		double divider = 2d * queryEntities.length * delta;
		// Half of delta, rounded up (delta 4 gives 2, delta 5 gives 3); each tree grows at most
		// this many edges, so two paths that meet span at most 2 * pathLength.
		int pathLength = (delta + 1) / 2;
		finder.associationLimit = 1;
		timeRecord = new AStarTimeBean();
		ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer, ArrayList<Node>>>();
		Queue<SNode> prioQueue = new PriorityQueue<SNode>(SNode.cmp);

		// 初始化 score
		double scores[] = new double[queryEntities.length];
		for (int i = 0; i < scores.length; i++) {
			Set<IntegerEdge> edges = graphAgent.graph.edgesOf(queryEntities[i]);
			// The base is 1 plus 0.2/(degree+1); for example 4 edges give 1.04, so this term alone
			// never reaches 2.
			scores[i] = 1.0 + 0.2 / (edges.size() + 1);
		}
		for (int i = 0; i < queryEntities.length - 1; i++) {
			for (int j = i + 1; j < queryEntities.length; j++) {
				long oracleDistTime = System.currentTimeMillis();
				int dist = oracleAgent.queryDistance(queryEntities[i], queryEntities[j]);
				timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime);
				timeRecord.oracleDistCount++;
				// Each pair within 2 * pathLength adds about 1 to both entities, so the integer
				// part of a score is 1 plus the number of partners found.
				if (dist <= 2 * pathLength) {
					scores[i] += 1.0 + 1.0 / (dist * divider);	//dist越小score增加越多
					scores[j] += 1.0 + 1.0 / (dist * divider);
				}
			}
		}

		// 初始化 prioQueue
		for (int i = 0; i < queryEntities.length; i++) {
			HashMap<Integer, ArrayList<Node>> queryEntityNodeMap = new HashMap<Integer, ArrayList<Node>>();
			ArrayList<Node> nodes = new ArrayList<Node>();
			// The father with id -1 is the stop mark that getPathLength and getAncestorIndex walk
			// up to; the entity itself has relation -1.
			Node entityNode = new Node(queryEntities[i], -1, new Node(-1));
			nodes.add(entityNode);
			queryEntityNodeMap.put(queryEntities[i], nodes);
			totalQEEntryMap.add(queryEntityNodeMap);
			SNode snode = new SNode(entityNode, scores[i]);
			prioQueue.add(snode);
		}

		int loopCount = 0;
		while (!prioQueue.isEmpty()) {
			loopCount++;
			SNode endNode = prioQueue.poll();
			double score = endNode.score;

			// An integer part of 1 means the polled entry links to no other entity, so the search
			// ends with null.
			if (Math.floor(score) == 1) {
				System.out.println("loopCount:" + loopCount);
				System.out.println(timeRecord);
				return null;
			}

			/**
			 * find association
			 */
			int currentEqNum = 0;	//能到达当前节点的查询实体个数
			ArrayList<Integer> eqIndexList = new ArrayList<Integer>();
			// Counts the entities whose tree holds a node with this id, remembering each one's
			// index.
			for (int i = 0; i < totalQEEntryMap.size(); i++) {	//所有查询节点
				HashMap<Integer, ArrayList<Node>> nodeMap = totalQEEntryMap.get(i);
				if (nodeMap.get(endNode.id) != null) {	//当前终点可由该查询实体到达
					currentEqNum++;
					eqIndexList.add(i);	//放入查询实体，i查询实体下标
				}
			}

			//分数整数部分等于可到达的查询实体个数时，尝试构造association
			if (Math.floor(score) == currentEqNum) {
				List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>();
				int entities[] = new int[eqIndexList.size()];

				int entityIndex = 0;
				for (int index: eqIndexList) {
					HashMap<Integer, ArrayList<Node>> qeNodeMap = totalQEEntryMap.get(index);
					// Each list holds every tree node with this id grown from one entity, that is,
					// all its alternative paths here.
					currentCommonIdQENodes.add(qeNodeMap.get(endNode.id));	//currentCommonIdQENodes保存所有实体到当前节点的路径
					entities[entityIndex ++] = queryEntities[index];
				}
				//寻找所有实体的路径，查找成功，直接返回这些实体
				List<AssociationTree> result = new ArrayList<AssociationTree>();
				Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();
				TimeCounter tc = new TimeCounter();
				try {
					CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy,
								currentCommonIdQENodes, delta, entities);
				} catch (Throwable t) {
					// Both failure branches exit the process: status 1 for OutOfMemoryError,
					// status 2 for anything else after printing the trace.
					if (t instanceof OutOfMemoryError) {
						System.err.println("out of memory:" + result.size());
						System.exit(1);
					}
					t.printStackTrace();
					System.exit(2);
				}

				// Any association found ends the search and returns the entities whose trees met
				// here.
				if (result.size() > 0) {
					System.out.println("loopCount:" + loopCount);
					System.out.println(timeRecord);
					return entities;
				}
			}

			/**
			 * compute and add neighbor
			 */
			int currentPathLength = getPathLength(endNode);
			// Depth is counted in edges from the entity, so no tree grows past pathLength edges.
			if (currentPathLength < pathLength) {
				List<int[]> neighborEdges = graphAgent.getNeighborInfo(endNode.id);
				// Finds which entity's tree and map this node belongs to by walking to its root.
				int index = getAncestorIndex(endNode, queryEntities);
				for (int[] edge: neighborEdges) {
					int neighborId = edge[0];
					int relate = edge[1];

					// Rejects an id already on this node's own path to the root, so paths stay
					// simple; other branches may still hold it.
					if (isDuplicate(neighborId, endNode))
						continue;

					Node neighborNode = new Node(neighborId, relate, endNode);
					endNode.sons.add(neighborNode);

					// Appends rather than replaces, so every path from this entity to neighborId
					// stays available for combination.
					ArrayList<Node> nodes = totalQEEntryMap.get(index).get(neighborId);
					if (nodes == null)
						nodes = new ArrayList<Node>();
					nodes.add(neighborNode);
					totalQEEntryMap.get(index).put(neighborId, nodes);

					Set<IntegerEdge> edges = graphAgent.graph.edgesOf(neighborId);
					double newscore = 1.0 + 0.2 / (edges.size() + 1);
					for (int qe : queryEntities) {
						if (qe == queryEntities[index])
							continue;	//当前路径的始节点
						final int neighborPathLength = getPathLength(neighborNode);
						long oracleDistTime = System.currentTimeMillis();
						int dist = oracleAgent.queryDistance(neighborId, qe);
						timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime);
						timeRecord.oracleDistCount++;
						// For example, with pathLength 2, a neighbor at depth 1 and dist 2 gives 3
						// <= 4, adding 1 + 1/(3*divider).
						if (neighborPathLength + dist <= 2 * pathLength) {
							newscore += 1.0 + 1.0 / ((neighborPathLength + dist) * divider);	//dist越小score增加越多
						}
					}
					SNode snode = new SNode(neighborNode, newscore);
					prioQueue.add(snode);
				}
			}
		}

		System.out.println("loopCount:" + loopCount);
		System.out.println(timeRecord);
		return null;
	}

	private static boolean isDuplicate(int id, Node node) {
		Node temp = node;
		// Walks father links until it reaches a null father.
		while (temp != null) {
			if (temp.id == id)
				return true;
			temp = temp.father;
		}
		return false;
	}

	private static int getPathLength(Node node) {
		int length = 0;
		Node temp = node;
		// Counts the nodes above the sentinel, then subtracts 1 so the entity itself has length 0
		// and its child has length 1.
		while (temp.id != -1) {	//最后一个结点(根结点)的-1，因为子结点要指向父结点，所以父结点就要有父结点
			length++;
			temp = temp.father;
		}
		return length - 1;
	}

	private static int getAncestorIndex(Node node, int... queryEntities) {
		int nodeId = node.id;
		Node temp = node;
		// The last node before the sentinel is the root entity; the method returns -1 if that id
		// is not among queryEntities.
		while (temp.id != -1) {	//最后一个结点(根结点)的-1，根结点就是查询实体
			nodeId = temp.id;
			temp = temp.father;
		}
		for (int i = 0; i < queryEntities.length; i++) {
			if (queryEntities[i] == nodeId)
				return i;
		}
		return -1;
	}
}

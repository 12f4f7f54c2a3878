/*
 * Runs a best-first search from all query entities over an in-memory graph, with plain integer
 * scores. Each score is 1 plus the number of other entities predicted to lie within delta, and
 * scores are compared exactly rather than by floor. Polled nodes either end the search, trigger an
 * association build through CombinationUtil from the paths stored under their id in
 * totalQEEntryMap, or are expanded. Expansion reaches only a little past half of delta, and each
 * neighbor is counted only by its own oracle distances.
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
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.oracle.SNode;
import name.fenvotia.util.CombinationUtil;

/**
 * 半精确回答
 *
 */
public class AssociationFinderAStarSemi implements IQueryRel{

	/**
	 * Replaced on each call; it sums oracle distance query time and count and is printed when the
	 * search returns.
	 */
	public AStarTimeBean timeRecord = new AStarTimeBean();
	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy,
			MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta,int... queryEntities) {
		finder.associationLimit = 1;
		timeRecord = new AStarTimeBean();
			ArrayList<HashMap<Integer,ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer,ArrayList<Node>>>();
			Queue<SNode> prioQueue = new PriorityQueue<SNode>(SNode.cmp);//descreased
			double[] scores= new double[queryEntities.length];
			//generate initial score
			for(int i = 0;i < scores.length;i++){
				// Every entity starts at exactly 1, with no degree term, so scores stay whole
				// numbers.
				scores[i] = 1;
			}
			//calculate initial score with given query entities
			for(int i = 0;i < queryEntities.length - 1;i++){
				for(int j = i + 1;j < queryEntities.length;j++){
					long oracleDistTime = System.currentTimeMillis();
					int dist = oracleAgent.queryDistance(queryEntities[i],queryEntities[j]);
					timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime);
					timeRecord.oracleDistCount += 1; 
					// Each pair within delta adds 1 to both members.
					if(dist <= delta){
						scores[i] += 1;
						scores[j] += 1;
					}
				}
			}
			for(int i = 0;i < queryEntities.length;i++){
				
				HashMap<Integer,ArrayList<Node>> queryEntityNodeMap = new HashMap<Integer,ArrayList<Node>>();
				ArrayList<Node> nodes = new ArrayList<Node>();
				// The root's father is a sentinel with id -1 that the helper walks stop on.
				Node e = new Node(queryEntities[i],-1,new Node(-1));
				nodes.add(e);
				queryEntityNodeMap.put(queryEntities[i], nodes);
				
				totalQEEntryMap.add(queryEntityNodeMap);
				SNode snode = new SNode(e,scores[i]);
				prioQueue.add(snode);
			}
			// Half of delta rounded up; delta 4 gives 2.
			int pathLength = (delta + 1) / 2;
			int loopCount = 0;
			while(!prioQueue.isEmpty()){
				loopCount += 1;
				SNode endNode = prioQueue.poll();
				double score = endNode.score;
				// A score of exactly 1 means no partner is predicted, so the search ends with
				// null.
				if(score == 1){//no meet entity
					System.out.println("loopCount:" + loopCount);
					System.out.println(timeRecord);
					return null;
				}
				int currentEqNum = 0;
				ArrayList<Integer> eqIndexList = new ArrayList<Integer>();
				for(int i = 0;i < totalQEEntryMap.size();i++){
					HashMap<Integer,ArrayList<Node>> nodeMap = totalQEEntryMap.get(i);
					if(nodeMap.get(endNode.id) != null){
						currentEqNum += 1;
						eqIndexList.add(i);
					}
				}
				// The association build runs only when the predicted count equals the number of
				// entity trees that already hold this id.
				if(score == currentEqNum){//try to build an association at endNode
					List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>();
					int[] entities = new int[eqIndexList.size()];int z = 0;
					for(int index:eqIndexList){
						HashMap<Integer,ArrayList<Node>> qeNodeMap = totalQEEntryMap.get(index);
						currentCommonIdQENodes.add(qeNodeMap.get(endNode.id));
						entities[z++] = queryEntities[index];
					}
					List<AssociationTree> result = new ArrayList<AssociationTree>();
					Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();//for filtering duplicate
					TimeCounter tc = new TimeCounter();
					try
					{
						CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy,
								currentCommonIdQENodes,delta, entities);
					}
					catch(Throwable t)
					{
						if(t instanceof OutOfMemoryError)
						{
							System.err.println("out of memory:" + result.size());
							System.exit(1);
						}
						t.printStackTrace();
						System.exit(2);
					}
					// Only the entities met here are returned, in query order.
					if(result.size() > 0){
						System.out.println("loopCount:" + loopCount);
						System.out.println(timeRecord);
						return entities;
					}
				}
				
				int l = getPathLength(endNode);
				// Uses <=, so with delta 4, nodes at depth 2 are still expanded and children reach
				// depth 3.
				if(l <= pathLength){
					List<int[]> neighborEdges = graphAgent.getNeighborInfo(endNode.id);
					int index = getAncestorIndex(endNode,queryEntities);
					for(int[] edge : neighborEdges){
						int neighborId = edge[0];
						int relate = edge[1];
						//if neighbor node is ancestor node
						if(isDuplicate(neighborId,endNode)){
							continue;
						}
						Node neighborNode = new Node(neighborId,relate,endNode);
						endNode.sons.add(neighborNode);
		
						// Several paths from one entity to the same id are all kept.
						ArrayList<Node> pNodes = totalQEEntryMap.get(index).get(neighborId);
						if(pNodes == null){
							pNodes = new ArrayList<Node>();
						}
						pNodes.add(neighborNode);
						totalQEEntryMap.get(index).put(neighborId, pNodes);
						double newscore = 1;
						//recalculate score
						for(int qe:queryEntities)
						{
							if(qe != queryEntities[index]){
								// Equals l + 1; it is recomputed for each entity.
								int l2 = getPathLength(neighborNode);
								long oracleDistTime2 = System.currentTimeMillis();
								int dist = oracleAgent.queryDistance(neighborId,qe);
								timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime2);
								timeRecord.oracleDistCount += 1;
								// Only the neighbor's depth plus its own distance decides;
								// ancestors are not consulted.
								if(l2 + dist <= delta){
									newscore += 1;
								}
							}
						}
						SNode snode = new SNode(neighborNode,newscore);
						prioQueue.add(snode);
					}
				}	
			}
			System.out.println("loopCount:" + loopCount);
			System.out.println(timeRecord);
			return null;
	}
	
	private static boolean isDuplicate(int id,Node node){
		Node temp = node;
		while(temp != null){
			if(temp.id == id){
				return true;
			}
			temp = temp.father;
		}
		return false;
	}
	/**
	 * Counts the nodes before the -1 sentinel minus one, so a root gives 0.
	 */
	private static int getPathLength(Node node){
		int length = 0;
		Node temp = node;
		while(temp.id != -1){
			length += 1;
			temp = temp.father;
		}
		return length - 1;
	}
	/**
	 * Walks to the root below the sentinel and returns its first index in queryEntities, or -1.
	 */
	private static int getAncestorIndex(Node node,int... queryEntities) {
		int nodeId = node.id;
		Node temp = node;
		while(temp.id != -1){
			nodeId = temp.id;
			temp = temp.father;
		}
		for(int i = 0;i < queryEntities.length;i++){
			if(queryEntities[i] ==nodeId){
				return i;
			}
		}
		return -1;
	}
}

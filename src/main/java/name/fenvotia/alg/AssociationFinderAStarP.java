/*
 * Runs a best-first search outward from every query entity at once over an in-memory graph,
 * looking for a node where several entities' paths meet. Each search-tree node is queued with a
 * score. The integer part of the score predicts how many query entities can meet at or near the
 * node, and the fraction grows as the node's degree shrinks. A polled node either ends the search,
 * triggers an association build through CombinationUtil from all paths that reach its id, or is
 * expanded. Expanded neighbors are scored with oracle distance queries. totalQEEntryMap keeps, for
 * each entity, every tree node it created, keyed by graph id.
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

/**
 * priority and enhanced
 * 
 *
 */
public class AssociationFinderAStarP implements IQueryRel{

	/**
	 * Replaced on each call; it sums the time and count of oracle distance queries and is printed
	 * whenever the search returns.
	 */
	public AStarTimeBean timeRecord = new AStarTimeBean();
	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy,
			MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta,int... queryEntities) {
		finder.associationLimit = 1;
		timeRecord = new AStarTimeBean();
		int pathLength = delta;
		ArrayList<HashMap<Integer,ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer,ArrayList<Node>>>();
		Queue<SNode> prioQueue = new PriorityQueue<SNode>(SNode.cmp);//descreased
		double[] scores= new double[queryEntities.length];
		// The fraction 1/(degree+1) lies in (0,1], so degree 3 gives 1.25, and an entity with no
		// edges starts at exactly 2.
		for(int i = 0;i < scores.length;i++){//generate initial score(1 - 2) from the degree
			Set<IntegerEdge> edges = graphAgent.graph.edgesOf(queryEntities[i]);
			scores[i] = 1 + 1.0d / (edges.size() + 1); 
		}
		//calculate initial score with the given query entities and delta
		for(int i = 0;i < queryEntities.length - 1;i++){
			for(int j = i + 1;j < queryEntities.length;j++){
				long oracleDistTime = System.currentTimeMillis();
				int dist = oracleAgent.queryDistance(queryEntities[i],queryEntities[j]);
				timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime);
				timeRecord.oracleDistCount += 1; 
				// Each pair within delta adds 1 to both members, so the integer part counts the
				// entity itself plus its close partners.
				if(dist <= delta){
					scores[i] += 1;
					scores[j] += 1;
				}
			}
		}
		// Each root hangs from a sentinel node with id -1, which getPathLength and
		// getAncestorIndex use as their stop marker.
		for(int i = 0;i < queryEntities.length;i++){
			
			HashMap<Integer,ArrayList<Node>> queryEntityNodeMap = new HashMap<Integer,ArrayList<Node>>();
			ArrayList<Node> nodes = new ArrayList<Node>();
			Node e = new Node(queryEntities[i],-1,new Node(-1));
			nodes.add(e);
			queryEntityNodeMap.put(queryEntities[i], nodes);
			
			totalQEEntryMap.add(queryEntityNodeMap);
			SNode snode = new SNode(e,scores[i]);
			prioQueue.add(snode);
		}
		
		int loopCount = 0;
		while(!prioQueue.isEmpty()){
			loopCount += 1;
			SNode endNode = prioQueue.poll();
			double score = endNode.score;
			// An integer part of 1 means the polled path predicts no other entity within reach, so
			// the search gives up with null.
			if(Math.floor(score) == 1){//no meet entity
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
			// Building is tried only when the predicted count equals the number of entity trees
			// already holding this id; for example, a score of 2.3 at a node reached from two
			// entities.
			if(Math.floor(score) == currentEqNum){//try to build an association at endNode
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
				// The returned array lists only the entities whose trees met at this node, in
				// query order.
				if(result.size() > 0){
					System.out.println("loopCount:" + loopCount);
					System.out.println(timeRecord);
					return entities;
				}
			}
			
			int l = getPathLength(endNode);
			// Depth counts edges from the root, so roots sit at 0 and nodes are expanded only
			// while shallower than delta.
			if(l < pathLength){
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
	
					// An id reached by several paths from the same entity keeps all of them, and
					// the whole list later goes to CombinationUtil.
					ArrayList<Node> pNodes = totalQEEntryMap.get(index).get(neighborId);
					if(pNodes == null){
						pNodes = new ArrayList<Node>();
					}
					pNodes.add(neighborNode);
					totalQEEntryMap.get(index).put(neighborId, pNodes);
					Set<IntegerEdge> edges = graphAgent.graph.edgesOf(neighborId);
					double newscore = 1 +  1.0d / (edges.size() + 1);
										//recalculate score if necessary
					for(int qe:queryEntities)
					{
						if(qe != queryEntities[index]){
							int l2 = l + 1;
							long oracleDistTime2 = System.currentTimeMillis();
							int dist = oracleAgent.queryDistance(neighborId,qe);
							timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime2);
							timeRecord.oracleDistCount += 1;
							// The neighbor counts toward qe when its own depth plus its oracle
							// distance fits in delta.
							if(l2 + dist <= delta){
								newscore += 1;
								continue;
							}
							// Otherwise ancestors are tried from endNode upward. With delta 4, l 2
							// and a neighbor distance of 3, the sum 6 fails, but an endNode at
							// distance 2 gives 2 + 2 = 4 and still adds 1. The loop stops at depth
							// 1, so the root is never tested.
							if(dist < delta){
								Node temp = endNode;
								int prelen = l;
								while(prelen >= 1){
									long oracleDistTime3 = System.currentTimeMillis();
									int predist = oracleAgent.queryDistance(temp.id,qe);
									timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime3);
									timeRecord.oracleDistCount += 1;
									if(prelen + predist <= delta){
										newscore += 1;
										break;
									}
									--prelen;
									temp = temp.father;	
								}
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
	 * Counts the nodes before the -1 sentinel and subtracts one, so a root gives 0 and its child
	 * gives 1.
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
	 * Follows fathers to the last node before the sentinel and returns the first index holding
	 * that root's id, or -1.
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

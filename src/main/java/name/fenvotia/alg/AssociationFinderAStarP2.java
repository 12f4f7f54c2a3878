/*
 * Runs a best-first search from all query entities at once over an in-memory graph, looking for a
 * node where their paths meet. Meetings are judged against 2 * pathLength, which is delta rounded
 * up to an even number. Each queued node's score has an integer part that predicts how many
 * entities can meet there. Its fraction mixes a small degree term with bonuses that grow as
 * predicted meetings get shorter. Polled nodes either end the search, trigger an association build
 * through CombinationUtil from every path stored under their id in totalQEEntryMap, or are
 * expanded with neighbor scores taken from oracle distance queries.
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
public class AssociationFinderAStarP2 implements IQueryRel{

	/**
	 * Replaced on each call; it sums the time and count of oracle distance queries and is printed
	 * when the search returns.
	 */
	public AStarTimeBean timeRecord = new AStarTimeBean();
	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy,
			MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta,int... queryEntities) {
		// Halves delta rounding up, so delta 4 gives 2 and delta 5 gives 3.
		int pathLength = (delta + 1) / 2;
		// Scales the closeness bonus by entity count and delta, so the bonuses of all the other
		// entities stay below 1 and the integer part counts them. 3 entities with delta 4 give 24.
		double divider = 2.0 * queryEntities.length * delta;
		// This limit is what CombinationUtil receives below.
		finder.associationLimit = 1;
		timeRecord = new AStarTimeBean();
		ArrayList<HashMap<Integer,ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer,ArrayList<Node>>>();
		Queue<SNode> prioQueue = new PriorityQueue<SNode>(SNode.cmp);//descreased
		double[] scores= new double[queryEntities.length];
		//generate initial score
		for(int i = 0;i < scores.length;i++){
			Set<IntegerEdge> edges = graphAgent.graph.edgesOf(queryEntities[i]);
			// The degree term is at most 0.1, so degree 3 gives 1.025. With distances of at least
			// 1, the degree term plus all bonuses stays below 0.1 + 1/2. The floor therefore stays
			// equal to 1 plus the number of matched entities.
			scores[i] = 1 + 0.1d / (edges.size() + 1); 
		}
		//calculate initial score with given query entities
		for(int i = 0;i < queryEntities.length - 1;i++){
			for(int j = i + 1;j < queryEntities.length;j++){
				long oracleDistTime = System.currentTimeMillis();
				int dist = oracleAgent.queryDistance(queryEntities[i],queryEntities[j]);
				timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime);
				timeRecord.oracleDistCount += 1; 
				// A pair meeting within 2 * pathLength adds 1 + 1/(dist * divider) to each entity,
				// so closer pairs gain more. With divider 24 and dist 2, each gains about 1.021.
				if(dist <= 2 * pathLength)
				{
					scores[i] += 1 + 1.0d / (dist * divider);;
					scores[j] += 1 + 1.0d / (dist * divider);
				}
			}
		}
		for(int i = 0;i < queryEntities.length;i++){
			
			HashMap<Integer,ArrayList<Node>> queryEntityNodeMap = new HashMap<Integer,ArrayList<Node>>();
			ArrayList<Node> nodes = new ArrayList<Node>();
			// Each root hangs from a sentinel with id -1, which getPathLength and getAncestorIndex
			// stop on.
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
			// An integer part of 1 means no other entity is predicted to meet this path, so the
			// search returns null.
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
			// Building is tried only when the predicted count matches how many entity trees
			// already reached this id.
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
				// Only the entities met at this node are returned, in query order.
				if(result.size() > 0){
					System.out.println("loopCount:" + loopCount);
					System.out.println(timeRecord);
					return entities;
				}
			}
			
			int l = getPathLength(endNode);
			// Expansion is bounded by delta, not by pathLength, so paths may grow past half the
			// meeting bound.
			if(l < delta){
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
	
					// Several paths from one entity to the same id are all kept for the later
					// build.
					ArrayList<Node> pNodes = totalQEEntryMap.get(index).get(neighborId);
					if(pNodes == null){
						pNodes = new ArrayList<Node>();
					}
					pNodes.add(neighborNode);
					totalQEEntryMap.get(index).put(neighborId, pNodes);
					Set<IntegerEdge> edges = graphAgent.graph.edgesOf(neighborId);
					double newscore = 1 +  0.1d / (edges.size() + 1);
										//recalculate score
					for(int qe:queryEntities)
					{
						if(qe != queryEntities[index]){
							int l2 = l + 1;
							long oracleDistTime2 = System.currentTimeMillis();
							int dist = oracleAgent.queryDistance(neighborId,qe);
							timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime2);
							timeRecord.oracleDistCount += 1;
							// l2 is the neighbor's depth. A fit adds 1 plus a bonus falling with
							// the total; with a length of 3 and a divider of 24, it adds 1 + 1/72.
							if(l2 + dist <= 2 * pathLength){
								newscore += 1 + 1.0d / ((l2 + dist) * divider);
								continue;
							}
							// Failing that, ancestors from endNode upward are tried, and the bonus
							// uses that ancestor's own depth plus its distance.
							if(dist < delta){
								Node temp = endNode;
								int prelen = l;
								// Stops at depth 1, so the root itself is never checked.
								while(prelen >= 1){
									long oracleDistTime3 = System.currentTimeMillis();
									int predist = oracleAgent.queryDistance(temp.id,qe);
									timeRecord.oracleDistTime += (System.currentTimeMillis() - oracleDistTime3);
									timeRecord.oracleDistCount += 1;
									if(prelen + predist <= 2 * pathLength){
										newscore += 1 + 1.0d / ((prelen + predist) * divider);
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
	 * Walks to the root just below the sentinel and returns the first matching index in
	 * queryEntities, or -1.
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

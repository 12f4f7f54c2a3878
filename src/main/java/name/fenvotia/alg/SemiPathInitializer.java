/*
 * Builds, for one query entity, a tree of simple paths of up to (delta+1)/2 edges through the
 * graph, breadth first by path length, and returns a map from each vertex id to every tree node
 * that ends a path at it. The three builders share this scheme and differ in pruning: the
 * bidirectional one keeps every path, while the two pruning ones use oracle distances to the other
 * query entities to stop extending or stop recording paths. Neighbor scans and oracle calls are
 * tallied in the AlgLoggerBean.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.oracle.Node;

/**
 * get semi paths from a query entity
 */
public class SemiPathInitializer {
	
	/**bidirection semi cover for pns*/
	public static HashMap<Integer, ArrayList<Node>> getQueryEntitySemiPathsCoverNodesMapBSC(AlgLoggerBean recorder,int queryEntity, GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities){
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		// Half of delta rounded up: delta 5 gives 3 edges, delta 4 gives 2.
		int pathLength = (delta + 1) / 2;
		
		// The root has id -1 and is not a graph vertex; level 0 gives it one child, queryEntity
		// itself, with edge -1, and level k then adds the nodes k edges from it.
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		
		for(int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++){
			List<Node> iterateTempSet = new ArrayList<Node>();
			for(Node tempNode:iterateSet){
				int currentNodeId = tempNode.id;
				
				List<int[]> allEdges;
				
				if(currentpathLength == 0){
					//getOneEdge
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[]{queryEntity, -1});
				}
				else{
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
					// Counts each neighbor entry scanned, including those later skipped.
					recorder.edgeNumber+=allEdges.size();
				}
				
				for(int[] ie:allEdges){
					int neighbor = ie[0];
					int interEdge = ie[1];
					
					// Refuses a vertex already on the path back to the root, so every tree path is
					// simple.
					if(isDuplicate(neighbor, tempNode)){
						continue;
					}
					
					Node nextNeighborNode = null;
					
					nextNeighborNode = new Node(neighbor, interEdge, tempNode);
					tempNode.sons.add(nextNeighborNode);
					iterateTempSet.add(nextNeighborNode);
					
					// Several paths may end at the same vertex; each gets its own tree node in the
					// list.
					ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
					if(identicNodeIdNodes == null){
						identicNodeIdNodes = new ArrayList<Node>();
					}
					identicNodeIdNodes.add(nextNeighborNode);
					queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
				}
			}
			// The frontier becomes the nodes made at this level; leaves made at the last level are
			// never expanded.
			iterateSet = iterateTempSet;
		}
		return queryEntitySemiCoverNodesMap;
	}
	
	/**pns conditions check version 1*/
	public static HashMap<Integer, ArrayList<Node>> getQueryEntitySemiPathsCoverNodesMapPRN_1(AlgLoggerBean recorder,int queryEntity, GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities){
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		int pathLength = (delta + 1) / 2;
		
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		
		for(int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++){
			List<Node> iterateTempSet = new ArrayList<Node>();
			for(Node tempNode:iterateSet){
				int currentNodeId = tempNode.id;
				
				List<int[]> allEdges;
				
				if(currentpathLength == 0){
					//getOneEdge
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[]{queryEntity, -1});
				}
				else{
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
					recorder.edgeNumber+=allEdges.size();
				}
				
				for(int[] ie:allEdges){
					int neighbor = ie[0];
					int interEdge = ie[1];
					
					if(isDuplicate(neighbor, tempNode)){
						continue;
					}
					
					Node nextNeighborNode = null;
					
					// Nodes at the final length skip the distance checks and are always recorded.
					if(currentpathLength==pathLength){
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						
						ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
						if(identicNodeIdNodes == null){
							identicNodeIdNodes = new ArrayList<Node>();
						}
						identicNodeIdNodes.add(nextNeighborNode);
						queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
					}
					else{
						// Before the final length, isPrunable[1] drops the neighbor with its whole
						// subtree, while isPrunable[0] keeps it on the frontier but leaves it out
						// of the map.
						boolean[] isPrunable = checkPrunable(recorder,neighbor, oracleAgent, queryEntity, queryEntities,currentpathLength, pathLength);
						if(isPrunable[1]){
							continue;
						}
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						iterateTempSet.add(nextNeighborNode);
							
						if(!isPrunable[0]){
							ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
							if(identicNodeIdNodes == null){
								identicNodeIdNodes = new ArrayList<Node>();
							}
							identicNodeIdNodes.add(nextNeighborNode);
							queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
						}
					}
				}
			}
			iterateSet = iterateTempSet;
		}
		return queryEntitySemiCoverNodesMap;
	}
	
	/**pns conditions check version 2*/
	public static HashMap<Integer, ArrayList<Node>> getQueryEntitySemiPathsCoverNodesMapPRN(AlgLoggerBean recorder,int queryEntity, GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities){
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		int pathLength = (delta + 1) / 2;
		
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		
		for(int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++){
			List<Node> iterateTempSet = new ArrayList<Node>();
			for(Node tempNode:iterateSet){
				int currentNodeId = tempNode.id;
				
				List<int[]> allEdges;
				
				if(currentpathLength == 0){
					//getOneEdge
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[]{queryEntity, -1});
				}
				else{
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
					recorder.edgeNumber+=allEdges.size();
				}
				
				for(int[] ie:allEdges){
					int neighbor = ie[0];
					int interEdge = ie[1];
					
					if(isDuplicate(neighbor, tempNode)){
						continue;
					}
					
					Node nextNeighborNode = null;
					
					if(currentpathLength!=pathLength){
						// Same pruning as in the other pruning builder: [1] drops the branch, [0]
						// only hides the node from the map.
						boolean[] isPrunable = checkPrunable(recorder,neighbor, oracleAgent, queryEntity, queryEntities,currentpathLength, pathLength);
						if(currentpathLength!=pathLength&&isPrunable[1]){
							continue;
						}
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						iterateTempSet.add(nextNeighborNode);
							
						if(!isPrunable[0]){
							ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
							if(identicNodeIdNodes == null){
								identicNodeIdNodes = new ArrayList<Node>();
							}
							identicNodeIdNodes.add(nextNeighborNode);
							queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
						}
					}else{
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						iterateTempSet.add(nextNeighborNode);
						
						// Final-length nodes are recorded only when every other query entity is
						// within pathLength of them; the looser second condition is not checked
						// here.
						if(!checkPrunableConditionOneOnly(recorder,neighbor, oracleAgent, queryEntity, queryEntities,currentpathLength, pathLength)){
							ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
							if(identicNodeIdNodes == null){
								identicNodeIdNodes = new ArrayList<Node>();
							}
							identicNodeIdNodes.add(nextNeighborNode);
							queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
						}
					}
				}
			}
			iterateSet = iterateTempSet;
		}
		return queryEntitySemiCoverNodesMap;
	}
	
	/**
	 * Walks the father chain from node up to the root, so cost grows with path depth.
	 */
	private static boolean isDuplicate(int id,Node node){
		Node temp = node;
		while(temp != null){
			if(temp.id == id)
				return true;
			
			temp = temp.father;
		}
		return false;
	}
	
	/**pns check conditions*/
	private static boolean[] checkPrunable(AlgLoggerBean recorder,int currentEntityI,OracleAgent oracleAgent, int queryEntity,int[] queryEntities,int currentpathLength, int totalpathLength){
		// result[0] is set when some other query entity lies farther than totalpathLength from the
		// vertex; result[1] is set, and the scan stops, when that distance plus currentpathLength
		// also exceeds twice totalpathLength. With totalpathLength 3 at depth 2, a distance of 4
		// sets only [0] (2+4=6), while 5 sets both (7>6). Entries equal to queryEntity are
		// skipped.
		boolean[] result = new boolean[2];
		
		for(int queryEntityJ:queryEntities){
			if(queryEntityJ!=queryEntity){
				// Each oracle call's wall time and count go to the recorder.
				long start = System.currentTimeMillis();
				int dis = oracleAgent.queryDistance(currentEntityI, queryEntityJ);
				recorder.oracleDistTime += System.currentTimeMillis()-start;
				recorder.oracleQueryTime++;
				if(dis>totalpathLength){//does not satisfy condition1, then condition2 optimization.
					result[0] = true;
					if(currentpathLength+dis>2*totalpathLength){//does not satisfy condition2, then need less.
						result[1] = true;
						return result;
					}
				}
			}
		}
		
		return result;
	}
	
	/**pns check conditions*/
	private static boolean checkPrunableConditionOneOnly(AlgLoggerBean recorder,int currentEntityI,OracleAgent oracleAgent, int queryEntity,int[] queryEntities,int currentpathLength, int totalpathLength){
		// Returns true on the first other query entity farther than totalpathLength, false when
		// all are within it; calls are counted but not timed.
		for(int queryEntityJ:queryEntities){
			if(queryEntityJ!=queryEntity){
				int dis = oracleAgent.queryDistance(currentEntityI, queryEntityJ);
				recorder.oracleQueryTime++;
				if(dis>totalpathLength){//does not satisfy condition1, then condition2 optimization.
					return true;
				}
			}
		}
		return false;
	}
}

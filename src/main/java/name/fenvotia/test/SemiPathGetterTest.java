package name.fenvotia.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.ExperimentPersistBean;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.Node;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * Builds, for one query entity, a tree of simple paths of up to (delta+1)/2 hops and indexes each
 * tree node by its end vertex id. Three variants differ only in pruning.
 */
public class SemiPathGetterTest {
	/**
	 * check a node can be prune or not
	 * note result[0] is prun1 and result[1] is prun2
	 */
	private boolean[] checkPrunable(int currentEntityI, OracleAgent oracleAgent, int queryEntity, int[] queryEntities,
			int currentpathLength, int totalpathLength) {
		// result[0] is the NP flag and result[1] the PO flag. Each is ORed over every other query
		// entity, so one entity that is far enough sets it. With no other entities both stay
		// false.
		boolean[] result = new boolean[2];
		for (int queryEntityJ : queryEntities) {
			if (queryEntityJ != queryEntity) {
				//NP-prun
				int dis = oracleAgent.queryDistance(currentEntityI, queryEntityJ);
				// NP: this entity is more than totalpathLength hops from some other query entity.
				if (dis > totalpathLength) {
					result[0] = true;
				}
				//PO-prun
				if (currentpathLength + dis > 2 * totalpathLength) {
					result[1] = true;
				}
			}
		}
		return result;
	}

	/**
	 * a node is refused when the id is the same as a father node in the nodes list. 
	 */
	private boolean isDuplicate(int id, Node node) {
		// Checks the node itself and every ancestor, so a path never revisits a vertex. The cost
		// grows with path depth.
		Node temp = node;
		while (temp != null) {
			if (temp.id == id) {
				//have a smae node with the node.
				return true;
			}
			temp = temp.father;
		}
		return false;
	}

	/**
	 * Enhance-Prun-Pruning Get the semi-association paths that not bottle-neck
	 * and lossless for each queryEntity. Prun1: old prun, PP equality to
	 * EQ(c(qi))=EQ(b(qi)) when l(p)>d/2 and EQ(c(qi)) contains EQ(b(qi)) when
	 * l(p)<d/2.
	 * 
	 * @param queryEntity
	 * @param graphAgent
	 * @param oracleAgent
	 * @param delta
	 * @param queryEntities
	 * @return
	 */
	public HashMap<Integer, ArrayList<Node>> getSemiPathsPRN(int queryEntity, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int... queryEntities) {
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		// Ceiling of delta/2: delta 4 gives 2, delta 5 gives 3. currentpathLength equals the hop
		// count of the neighbor being added.
		int pathLength = (delta + 1) / 2;
		// Placeholder root with id -1. Its only child is the query entity, so real paths start one
		// level below it.
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		for (int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++) {
			List<Node> iterateTempSet = new ArrayList<Node>();
			for (Node tempNode : iterateSet) {
				int currentNodeId = tempNode.id;
				List<int[]> allEdges;
				// Level 0 does no graph lookup. A single synthetic edge leads to the query entity,
				// with -1 as its edge value.
				if (currentpathLength == 0) {
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[] { queryEntity, -1 });
				} else {
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
				}
				for (int[] edge : allEdges) {
					int neighbor = edge[0];
					int interEdge = edge[1];
					if (isDuplicate(neighbor, tempNode)) {
						continue;// skip nodes already on the path
					}
					boolean[] isPrunable = checkPrunable(neighbor, oracleAgent, queryEntity, queryEntities,
							currentpathLength, pathLength);
					//negative pruning
					Node nextNeighborNode = null;
					//This prun is enable only currentpathLength<pathLength.
					if (currentpathLength == pathLength || !isPrunable[1]) {
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						iterateTempSet.add(nextNeighborNode);

						// Only nodes not NP-prunable are indexed. This can include the query
						// entity itself at level 0.
						if (!isPrunable[0]) {
							// One vertex can collect several tree nodes, one per distinct path
							// reaching it.
							ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
							if (identicNodeIdNodes == null) {
								identicNodeIdNodes = new ArrayList<Node>();
							}
							identicNodeIdNodes.add(nextNeighborNode);
							// The put matters only when the list was just created. An existing
							// list is already in the map.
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
	 * Optimal-Prun Get the semi-association paths that not bottle-neck and
	 * lossless for each queryEntity. Prun1: new prun, OL equality to EQ(c(qi))
	 * is a superset of EQ(b(qi)) when l(p)=d/2 and EQ(c(qi)) contains EQ(b(qi))
	 * when l(p)<d/2.
	 * 
	 * @param queryEntity
	 * @param graphAgent
	 * @param oracleAgent
	 * @param delta
	 * @param queryEntities
	 * @return
	 */
	public HashMap<Integer, ArrayList<Node>> getSemiPathsOL(int queryEntity, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int... queryEntities) {
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		int pathLength = (delta + 1) / 2;
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		for (int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++) {
			List<Node> iterateTempSet = new ArrayList<Node>();
			for (Node tempNode : iterateSet) {
				int currentNodeId = tempNode.id;
				List<int[]> allEdges;
				if (currentpathLength == 0) {
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[] { queryEntity, -1 });
				} else {
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
				}
				for (int[] edge : allEdges) {
					int neighbor = edge[0];
					int interEdge = edge[1];
					if (isDuplicate(neighbor, tempNode)) {
						continue;// skip nodes already on the path
					}
					Node nextNeighborNode = null;
					//This is different from neg_pruning. in old algorithm, the equality is
					// b(q)=c(q).
					// However, we proof that b(q) is corvered in c(q) when l(p)=d/2. So the
					// equlity is b(q)<=c(q).
					if (currentpathLength == pathLength) {
						nextNeighborNode = new Node(neighbor, interEdge, tempNode);
						tempNode.sons.add(nextNeighborNode);
						ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
						if (identicNodeIdNodes == null) {
							identicNodeIdNodes = new ArrayList<Node>();
						}
						identicNodeIdNodes.add(nextNeighborNode);
						queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
					} else {
						// Levels below pathLength prune exactly as in getSemiPathsPRN.
						boolean[] isPrunable = checkPrunable(neighbor, oracleAgent, queryEntity, queryEntities,
								currentpathLength, pathLength);
						if (!isPrunable[1]) {
							nextNeighborNode = new Node(neighbor, interEdge, tempNode);
							tempNode.sons.add(nextNeighborNode);
							iterateTempSet.add(nextNeighborNode);
							if (!isPrunable[0]) {
								ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
								if (identicNodeIdNodes == null) {
									identicNodeIdNodes = new ArrayList<Node>();
								}
								identicNodeIdNodes.add(nextNeighborNode);
								queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
							}
						}
					}
				}
			}
			iterateSet = iterateTempSet;
		}
		return queryEntitySemiCoverNodesMap;
	}

	/**
	 * No-Prun Get the semi-association paths that maybe has bottle-neck and
	 * lossless for each queryEntity.
	 * 
	 * @param queryEntity
	 * @param graphAgent
	 * @param oracleAgent
	 * @param delta
	 * @param queryEntities
	 * @return
	 */
	public HashMap<Integer, ArrayList<Node>> getSemiPathsNP(int queryEntity, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int... queryEntities) {
		HashMap<Integer, ArrayList<Node>> queryEntitySemiCoverNodesMap = new HashMap<Integer, ArrayList<Node>>();
		int pathLength = (delta + 1) / 2;
		Node rootNode = new Node(-1);
		List<Node> iterateSet = new ArrayList<Node>();
		iterateSet.add(rootNode);
		for (int currentpathLength = 0; currentpathLength <= pathLength; currentpathLength++) {
			List<Node> iterateTempSet = new ArrayList<Node>();
			for (Node tempNode : iterateSet) {
				int currentNodeId = tempNode.id;
				List<int[]> allEdges;
				if (currentpathLength == 0) {
					allEdges = new ArrayList<int[]>();
					allEdges.add(new int[] { queryEntity, -1 });
				} else {
					allEdges = graphAgent.getNeighborInfo(currentNodeId);
				}
				for (int[] edge : allEdges) {
					int neighbor = edge[0];
					int interEdge = edge[1];
					if (isDuplicate(neighbor, tempNode)) {
						continue;// skip nodes already on the path
					}
					Node nextNeighborNode = null;
					//do not run prun
					nextNeighborNode = new Node(neighbor, interEdge, tempNode);
					tempNode.sons.add(nextNeighborNode);
					iterateTempSet.add(nextNeighborNode);

					// The query entity itself stays in the tree but is never indexed.
					if (currentpathLength == 0) {
						continue;
					}
					ArrayList<Node> identicNodeIdNodes = queryEntitySemiCoverNodesMap.get(neighbor);
					if (identicNodeIdNodes == null) {
						identicNodeIdNodes = new ArrayList<Node>();
					}
					identicNodeIdNodes.add(nextNeighborNode);
					queryEntitySemiCoverNodesMap.put(neighbor, identicNodeIdNodes);
				}
			}
			iterateSet = iterateTempSet;
		}
		return queryEntitySemiCoverNodesMap;
	}

	public static void main(String[] args) {
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(
				IntegerEdge.class);
		graph.addVertex(1);
		graph.addVertex(2);
		graph.addVertex(3);
		graph.addVertex(4);
		graph.addVertex(5);
		graph.addVertex(6);
		graph.addVertex(7);
		graph.addVertex(8);

		graph.addEdge(1, 7, new IntegerEdge(1, 7, 11));
		graph.addEdge(7, 8, new IntegerEdge(7, 8, 11));

		// A multigraph allows these two parallel 1-2 edges with values 11 and 12. They give two
		// distinct paths through vertex 2.
		graph.addEdge(1, 2, new IntegerEdge(1, 2, 11));
		graph.addEdge(1, 2, new IntegerEdge(1, 2, 12));
		graph.addEdge(2, 3, new IntegerEdge(2, 3, 11));
		graph.addEdge(2, 4, new IntegerEdge(2, 4, 11));
		graph.addEdge(3, 5, new IntegerEdge(3, 5, 11));
		graph.addEdge(5, 6, new IntegerEdge(5, 6, 11));

		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		//distance matrix
		OracleAgent oracleAgent = new OracleAgent() {
			// Row and column are the id minus one, so only ids 1 to 8 work. Other ids throw
			// ArrayIndexOutOfBoundsException.
			int[][] index = new int[][] {
					{ 0, 1, 2, 2, 3, 4, 1, 2 },
					{ 1, 0, 1, 1, 2, 3, 2, 3 },
					{ 2, 1, 0, 2, 1, 2, 3, 4 },
					{ 2, 1, 2, 0, 3, 4, 3, 4 },
					{ 3, 2, 1, 3, 0, 1, 4, 5 },
					{ 4, 3, 2, 4, 1, 0, 5, 6 },
					{ 1, 2, 3, 4, 4, 5, 0, 1 },
					{ 2, 3, 4, 4, 5, 6, 1, 0 } };

			public int queryDistance(int source, int target) {
				return index[source - 1][target - 1];
			}

			public void clearCache() {

			}
		};

		// For the getters above, delta 4 means a depth of (4+1)/2 = 2 hops.
		int delta = 4;
		int[] queryEntities = new int[] { 1, 6 };

		AssociationFinder finder = new AssociationFinder();

		finder.setRuningStrategy(PruningStrategy.PRN);
		finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
		AlgLoggerBean fp = finder.recorder;//Attention: the recorder should be get out right now
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
		AlgLoggerBean pp = finder.recorder;
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
		AlgLoggerBean np = finder.recorder;
		// The arguments are passed as BSC, PRN_1, PRN, which is the reverse of the run order.
		ExperimentPersistBean bean = new ExperimentPersistBean(np, pp, fp);
		System.out.println(fp.toString());
		System.out.println(pp.toString());
		System.out.println(np.toString());
		System.out.println(bean.toString());
	}
}

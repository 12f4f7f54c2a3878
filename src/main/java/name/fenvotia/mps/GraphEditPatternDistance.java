/*
 * Computes a graph edit distance between two association patterns given as canonical codes. Each
 * code list is rewritten so every non-$ entry is paired with its position, then rebuilt into an
 * AssociationNode tree. ValidAssociationNodeToGraphUtil converts that tree into an undirected
 * util.Graph with ID attributes on nodes and edges. Both graphs go to EditDistance with the cost
 * function built in the constructor or replaced through setCostFunction.
 */
package name.fenvotia.mps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.util.PairingFunction;

import org.jgrapht.graph.DirectedMultigraph;

import util.CostFunction;
import util.Edge;
import util.EditDistance;
import util.Graph;
import util.Node;

public class GraphEditPatternDistance implements PatternDistance {
	private CostFunction costFunction = null;
	public GraphEditPatternDistance(){
		costFunction = getFGraphCostFunction();
	}
	public void setCostFunction(CostFunction costFunction){
		this.costFunction = costFunction;
	}
	
	public double getDistance(AssociationNode tree1, AssociationNode tree2) {
		Graph graph1 = ValidAssociationNodeToGraphUtil(tree1, "1");
		Graph graph2 = ValidAssociationNodeToGraphUtil(tree2, "2");
		return new EditDistance(1, 0).getEditDistance(graph1, graph2, costFunction, Integer.MAX_VALUE);
	}
	
	@Override
	public double getDistance( List<Integer> queryEntities, List<Integer> codesIn1, List<Integer> codesIn2){
		// Copies keep the caller's lists unchanged while their entries are replaced below.
		List<Integer> codes1 = new ArrayList<Integer>(codesIn1);
		List<Integer> codes2 = new ArrayList<Integer>(codesIn2);
		
		int len = codes1.size();
		for(int i = 0; i < len; i++){
			int code = codes1.get(i).intValue();
			if(!AssociationNode.$.equals(code)){
				// A position above 127 or a code above 0x10000 << 8 (16777216) ends the JVM before
				// pairing. Every other non-$ entry becomes getNormalPg(i + 10, code), so the same
				// code at different positions gives different pairing inputs.
				if(i > 127 || code > 0x10000 << 8){
					System.out.println("Unexpected codes"
							+ " index=" + i + "  code=" + code);
					System.exit(1);
				}
				codes1.set(i, PairingFunction.getNormalPg(i+10,code));
			}
		}
		
		int len1 = codes2.size();
		for(int i = 0; i < len1; i++){
			int code = codes2.get(i).intValue();
			if(!AssociationNode.$.equals(code)){
				if(i > 127 || code > 0x10000 << 8){
					System.out.println("Unexpected codes"
							+ " index=" + i + "  code=" + code);
					System.exit(1);
				}
				codes2.set(i, PairingFunction.getNormalPg(i+10,code));
			}
		}
		return getDistance(AssociationNode.constructViaCanonicalCode(codes1),AssociationNode.constructViaCanonicalCode(codes2));
	}
	
	
	
	
	/**
	 * Node and edge costs are both 1.0 with alpha 0.5. Nodes compare their ID attribute as
	 * discrete values and edges compare ID by equality, each with importance 1.0.
	 */
	private static CostFunction getFGraphCostFunction() {
		double node = 1.0;
		double edge = 1.0;
		double alpha = 0.5;
		int numOfNodeAttr = 1;
		
		String[] nodeAttributes = new String[numOfNodeAttr];
		nodeAttributes[0] = "ID";
		String[] nodeCostTypes = new String[numOfNodeAttr];
		nodeCostTypes[0] = "discrete";
		double[] nodeAttrImportance = new double[numOfNodeAttr];
		nodeAttrImportance[0] = 1.0;
		int numOfEdgeAttr = 1;
		String[] edgeAttributes = new String[numOfEdgeAttr];
		edgeAttributes[0] = "ID";

		String[] edgeCostTypes = new String[numOfEdgeAttr];
		edgeCostTypes[0] = "equality";
		double[] edgeAttrImportance = new double[numOfEdgeAttr];
		edgeAttrImportance[0] = 1.0;
		
		double squareRootNodeCosts = 1.0;
		double squareRootEdgeCosts = 1.0;
		int multiplyNodeCosts = 0;
		int multiplyEdgeCosts = 0;
		double[] nodeCostMu = new double[numOfNodeAttr];
		double[] nodeCostNu = new double[numOfNodeAttr];
		nodeCostMu[0] = 0.0;
		nodeCostNu[0] = 1.0;
		
		CostFunction costFunction = new CostFunction(node, edge, alpha,
				nodeAttributes, nodeCostTypes, nodeAttrImportance,
				edgeAttributes, edgeCostTypes, edgeAttrImportance,
				squareRootNodeCosts, multiplyNodeCosts, squareRootEdgeCosts,
				multiplyEdgeCosts, nodeCostMu, nodeCostNu);
		return costFunction;
	}
	
	
	/**
	 * Walks the tree depth-first, turning each non-root node and its father into one directed edge
	 * of a JGraphT multigraph. It then copies the vertices and edges into a util.Graph whose nodes
	 * are stored in vertexSet order.
	 */
	private static Graph ValidAssociationNodeToGraphUtil(AssociationNode root, String graphId) {
		Graph gedGraph = new Graph();
		gedGraph.setGraphID(graphId);
		gedGraph.setDirected(false);
		
		
		DirectedMultigraph<Integer, IntegerEdge> graph 
				= new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);

		AssociationTree tree = AssociationTree.newInstance(root);
		Iterator<AssociationNode> validAssociationIterator = tree.getDFSIterator();
		int subjectID, objectID, predicateID;
		while (validAssociationIterator.hasNext()) {
			AssociationNode node = validAssociationIterator.next();
			if(node.getFather() == null){
				continue;
			}
			// A negative relation reverses the direction: node 7 with relation -5 under father 3
			// gives edge 7 -> 3 with predicate 5, while relation 5 would give 3 -> 7.
			if(node.getRelation() < 0){
				subjectID = node.getId();
				predicateID = -1 * node.getRelation();
				objectID = node.getFather().getId();
			}else{
				subjectID = node.getFather().getId();
				predicateID = node.getRelation();
				objectID = node.getId();
			}
			if(subjectID == objectID){
				System.out.println(objectID);
				//self-loops are skipped
				continue;
			}
			if (!graph.containsVertex(subjectID)) {
				graph.addVertex(subjectID);
			}
			if (!graph.containsVertex(objectID)) {
				graph.addVertex(objectID);
			}
			graph.addEdge(
					subjectID,objectID
					,new IntegerEdge(subjectID,objectID,predicateID));
		}
		
		int n = 0;
		for (Integer nodes : graph.vertexSet()) {
			Node gedNode = new Node();
			gedNode.setNodeID(String.valueOf(nodes));
			// The vertex value becomes the node ID string, while the ID attribute the cost
			// function compares is getNormalRight of that value.
			gedNode.put("ID", String.valueOf(PairingFunction.getNormalRight(nodes)));
			gedGraph.add(gedNode);
			n++;
		}

		// The adjacency matrix is indexed by each node's position in gedGraph, so it can only be
		// sized once all n nodes are added.
		Edge[][] edges = new Edge[n][n];
		gedGraph.setAdjacenyMatrix(edges);

		String from, to;
		for (IntegerEdge ie : graph.edgeSet()) {
			Edge edge = new Edge();
			from = String.valueOf(ie.getSource());
			to = String.valueOf(ie.getTarget());
			edge.put("from", from);
			edge.put("to", to);
			edge.setEdgeID(from + "_<>" + to);
			// The edge's ID attribute is getNormalRight of the predicate stored on the
			// IntegerEdge.
			edge.put("ID", String.valueOf(PairingFunction.getNormalRight(ie.getEdge())));
			// Finds the start and end nodes by a linear scan over their ID strings and attaches
			// the edge to both. Because the graph is undirected, the edge is also mirrored at
			// [j][i].
			for (int i = 0; i < n; i++) {
				
				Node nodeI = gedGraph.get(i);
				if (nodeI.getNodeID().equals(from)) {
					edge.setStartNode(nodeI);
					nodeI.getEdges().add(edge);
					for (int j = 0; j < n; j++) {
						Node nodeJ = gedGraph.get(j);
						if (nodeJ.getNodeID().equals(to)) {
							edge.setEndNode(nodeJ);
							nodeJ.getEdges().add(edge);
							edges[i][j] = edge;
							if(!gedGraph.isDirected()){
								edges[j][i] = edge;
							}
						}
					}
				}
			}
		}
		return gedGraph;
	}

}

/*
 * Runs CompatibleAssociationFinder with BSC pruning on a five-vertex path graph, then prints how
 * many associations were found and each tree's canonical code. loadGrapgh has to run first,
 * because it fills the static graph and agent fields that the finder is given.
 */
package name.fenvotia.test;

import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class BSCPRN1Test {
	public static DirectedMultigraph<Integer,IntegerEdge> graph=null;
	public static GraphAgent graphAgent=null;
	public static OracleAgent oracleAgent=null;
	public static void main(String[] args) {
		loadGrapgh();
		CompatibleAssociationFinder finder=new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		List<AssociationTree> associations=finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,graphAgent, oracleAgent, 4,1,3,5);
		System.out.println(associations.size());
		for (AssociationTree tree : associations) {
			System.out.println(tree.getCanonicalCode().toString());
		}
	}
	
	public static void loadGrapgh(){
		graph =new DirectedMultigraph<Integer,IntegerEdge>(IntegerEdge.class);
		graph.addVertex(1);
		graph.addVertex(2);
		graph.addVertex(3);
		graph.addVertex(4);
		graph.addVertex(5);
		// Each IntegerEdge repeats its endpoints and carries a third argument, 10.
		graph.addEdge(1, 2, new IntegerEdge(1,2,10));
		graph.addEdge(2, 3, new IntegerEdge(2,3,10));
		graph.addEdge(3, 4, new IntegerEdge(3,4,10));
		graph.addEdge(4, 5, new IntegerEdge(4,5,10));
		graphAgent=new MemoryGraphAgent(graph);
		// Distances come from the dis table for ids 1 to 5, and any pair outside that range gets
		// 100. clearCache does nothing because nothing is cached.
		oracleAgent=new OracleAgent() {
			@Override
			public void clearCache() {
			}
			@Override
			public int queryDistance(int source, int target) {
				if(source>5 || source <1 || target<1 || target>5){
					return 100;
				}
				else{
					// Ids start at 1, so queryDistance(2,5) reads dis[1][4], which is 3.
					return dis[source-1][target-1];
				}
			}
		};
	}
	
	// shortest distances on the path graph 1-2-3-4-5
	public static int dis[][]={
		{0,1,2,3,4},
		{1,0,1,2,3},
		{2,1,0,1,2},
		{3,2,1,0,1},
		{4,3,2,1,0}
	};

}

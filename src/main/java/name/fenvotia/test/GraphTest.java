/*
 * Loads an undirected graph from graph.txt in the configured data directory, then builds a second
 * simple graph that links each vertex to every vertex reached through one intermediate neighbour.
 * It prints the heap growth after each graph is built. Memory in use is total minus free heap
 * divided by 1,000,000, so 2,500,000 bytes prints as 2.
 */
package name.fenvotia.test;

import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.oracle.EdgePairs;
import name.fenvotia.oracle.MenmoryGraphManager;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;

public class GraphTest {
	
	public static void main(String[] args)throws Exception{
		// 计算内存快照
		long freeMem = Runtime.getRuntime().freeMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long oldMem = (totalMem - freeMem)/1000000;
		System.out.println("初始使用内存:"+oldMem+"MB");
		
		
		UndirectedGraph<Integer, EdgePairs> g1 = MenmoryGraphManager.getGraph(Configuration.getInstance().getDirPath()+"/graph.txt");
		// 计算内存快照
		freeMem = Runtime.getRuntime().freeMemory();
		totalMem = Runtime.getRuntime().totalMemory();
		long newMem = (totalMem - freeMem)/1000000;
		System.out.println("图1内存:"+(newMem-oldMem)+"MB");
		
		UndirectedGraph<Integer, EdgePairs> g2 = new SimpleGraph<Integer, EdgePairs>(EdgePairs.class);
		Set<Integer> vertexes = g1.vertexSet();
		for(Integer vertex : vertexes){
			if(!g2.containsVertex(vertex))
				g2.addVertex(vertex);
			Set<EdgePairs> edges = g1.edgesOf(vertex);
			for(EdgePairs edge : edges){
				Integer neignbor = (Integer) (edge.getSource() == vertex ? edge.getTarget() : edge.getSource());
				Set<EdgePairs> neignborEdges = g1.edgesOf(neignbor);
				for(EdgePairs neignborEdge : neignborEdges){
					Integer neignborNeignbor = (Integer) (neignborEdge.getSource() == neignbor ? neignborEdge.getTarget() : neignborEdge.getSource());
					// Skipping the walk back to the start vertex matters because a SimpleGraph
					// rejects self-loops with an exception.
					if(neignborNeignbor.equals(vertex))
						continue;
					if(!g2.containsVertex(neignborNeignbor))
						g2.addVertex(neignborNeignbor);
					// A pair found again through another common neighbour, or from the other end,
					// adds nothing, since a SimpleGraph keeps at most one edge per vertex pair.
					g2.addEdge(vertex, neignborNeignbor);
				}
			}
		}
		
		// 计算内存快照
		freeMem = Runtime.getRuntime().freeMemory();
		totalMem = Runtime.getRuntime().totalMemory();
		long newMem2 = (totalMem - freeMem)/1000000;
		System.out.println("图2内存:"+(newMem2-newMem)+"MB");
	}
}

/*
 * Builds a graph agent and an oracle agent from the same path in args[0], then, ten times, runs
 * AssociationFinder with delta 5 on three randomly drawn vertices and prints each triple with its
 * result size.
 */
package name.fenvotia.test;

import java.util.ArrayList;
import java.util.Random;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class TestX {

	public static void main(String[] args) {
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(args[0], true));
		OracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build(args[0]));
		// Copying the vertex set into a list allows picking a vertex by random index.
		ArrayList<Integer> vertexList = new ArrayList<Integer>(graphAgent.graph.vertexSet());
		Random rand = new Random();
		AssociationFinder fp = new AssociationFinder();
		for (int i = 0; i < 10; i++) {
			long fpTime = 0, ppTime = 0, npTime = 0;
			int size = 0, size2 = 0, size3 = 0;
			int qes[] = new int[3];
			// Draws fresh triples until runAlg returns a non-empty result; a triple may repeat a
			// vertex, since each pick is independent.
			while (size == 0) {
				qes = new int[] { vertexList.get(rand.nextInt(vertexList.size())),
						vertexList.get(rand.nextInt(vertexList.size())),
						vertexList.get(rand.nextInt(vertexList.size())) };
				long fp_s = System.currentTimeMillis();
				// Only the size of the returned collection is kept; the finder instance is reused
				// across all runs.
				size = fp.runAlg(graphAgent, oracleAgent, 5, qes).size();
				long fp_e = System.currentTimeMillis();
				fpTime = fp_e - fp_s;
			}
			System.out.println(qes[0] + " " + qes[1] + " " + qes[2] + " size:" + size);
		}

	}

}

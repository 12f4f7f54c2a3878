/*
 * Times AssociationFinder.runAlg on ten fixed triples of entity ids, reading the graph and oracle
 * through the database agents. For each triple, an untimed run with the oracle agent comes first.
 * Then one run with a null oracle agent and one run with the oracle agent are timed back to back,
 * and their result sizes and times are printed.
 */
package name.fenvotia.test;

import name.fenvotia.agent.DatabaseGraphAgent;
import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;

public class PerformceTest {

	public static void main(String[] args) {
		GraphAgent graphAgent=new DatabaseGraphAgent();
		OracleAgent oracleAgent=new DatabaseOracleAgent();
		AssociationFinder finder=new AssociationFinder();
		int[][] queryEntities={
				{1161430,884581,719366},{1224427,206551,762226},{484685,16559,1134296},
				{167502,835967,1147559},{661959,1026124,638243},{580525,178013,1134933},
				{776212,700803,1178104},{114260,654326,639654},{398268,512080,1240171},{1054912,935646,470363}
		};
		
		System.out.println("starting");
		long t1,t2,t3;
		for(int[] entities:queryEntities){
			int size1=0,size2=0;	

			System.out.println("prequery");
			// The result of this run is discarded; only the two runs below are timed.
			finder.runAlg(graphAgent, oracleAgent, 5, entities);
			t1=System.currentTimeMillis();
			// Passing null instead of the oracle agent gives the run printed as having no pruning.
			size1=finder.runAlg(graphAgent, null, 5, entities).size();
			t2=System.currentTimeMillis();
			size2=finder.runAlg(graphAgent, oracleAgent, 5, entities).size();
			t3=System.currentTimeMillis();
			System.out.println("size1: "+size1+"  size2:"+size2);
			System.out.println("No prunning time:"+(t2-t1)+"ms");
			System.out.println("Full prunning time:"+(t3-t2)+"ms");
		}
	}

}

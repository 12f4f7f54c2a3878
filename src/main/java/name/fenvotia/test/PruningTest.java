/*
 * main loads an in-memory graph and oracle from the same directory and runs AssociationFinder once
 * on three fixed entity ids with 3 as the bound argument. getOracle instead builds a small
 * hand-written oracle backed by a fixed table.
 */
package name.fenvotia.test;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

public class PruningTest {

	

	public static void main(String[] args) {
		 String path = "C:\\Users\\exampleuser\\Desktop\\LinkedDBM";

		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(path, true));
		
		OracleAgent oracleAgent = new MemoryOracleAgent(
				DefaultOracleBuilder.build(path));
		
		AssociationFinder fp = new AssociationFinder();
		
		fp.runAlg(graphAgent, oracleAgent, 3, 830158, 709881, 915738);

	}

	public static Oracle getOracle(){
		Oracle oracle=new TestOracle() {
			
			private byte[][] index = {
					{0,1,1,2,2,3,3},
					{1,0,2,1,3,4,4},
					{1,2,0,4,1,2,2},
					{2,1,3,0,4,5,5},
					{2,3,1,4,0,1,1},
					{3,4,2,5,1,0,2},
					{3,4,2,5,1,2,0},
					
			};
			
			@Override
			public byte Query(int source ,int target) {
				
				// Vertex ids run from 1 to 7 and are shifted to row and column indexes 0 to 6; any
				// other id throws ArrayIndexOutOfBoundsException.
				return index[source - 1][target - 1];
			}
		};
		
		return oracle;
	}
	
}

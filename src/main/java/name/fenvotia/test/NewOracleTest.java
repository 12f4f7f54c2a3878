/*
 * Prints the distance a DatabaseOracleAgent reports between two fixed entity ids.
 */
package name.fenvotia.test;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.OracleAgent;

public class NewOracleTest {
	
	public static void main(String args[]){
		OracleAgent oa = new DatabaseOracleAgent();
		System.out.println(oa.queryDistance(3653830, 3653833));
	}
}

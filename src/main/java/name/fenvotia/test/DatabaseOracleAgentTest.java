/*
 * Asks a DatabaseOracleAgent for two distances that share their second id, then prints the agent's
 * static cache call and miss counters.
 */
package name.fenvotia.test;

import name.fenvotia.agent.DatabaseOracleAgent;

public class DatabaseOracleAgentTest {

	public static void main(String[] args) {
		DatabaseOracleAgent dboa = new DatabaseOracleAgent();

		System.out.println(dboa.queryDistance(830158, 709881));
		System.out.println(dboa.queryDistance(792248, 709881));
		System.out.println("calling times"
				+ DatabaseOracleAgent.distanceCacheBeanCallTime);
		System.out.println("missing times"
				+ DatabaseOracleAgent.distanceCacheBeanMissTime);
	}
}

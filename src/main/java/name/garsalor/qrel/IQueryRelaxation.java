/*
 * Declares a relaxQuery contract that takes query entities as plain int ids and returns an int
 * array.
 */
package name.garsalor.qrel;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;

public interface IQueryRelaxation {
	public final static int vertexMax = 10000000;
	public int[] relaxQuery(MemoryGraphAgent agent, MemoryOracleAgent oracle, int delta, int[] entitys,int[] specficEntities)throws Exception;
}

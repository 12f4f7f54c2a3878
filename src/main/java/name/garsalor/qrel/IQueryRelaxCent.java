/*
 * Declares the relaxQuery contract over KGEntity query entities, returning an int array of entity
 * ids; every implementer shares the static finder and vertexMax.
 */
package name.garsalor.qrel;

import name.garsalor.beans.KGEntity;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.CompatibleAssociationFinder;

public interface IQueryRelaxCent {
	public final static int vertexMax = 10000000;
	public final static CompatibleAssociationFinder finder= new CompatibleAssociationFinder();
	public int[] relaxQuery(MemoryGraphAgent agent, MemoryOracleAgent oracle, int delta, KGEntity[] entitys,int[] specficEntities)throws Exception;
}

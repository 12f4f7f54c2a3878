/*
 * Contract for query relaxation: from a distance bound and query vertices, return a kept subset or
 * null; all implementations share the static finder.
 */
package name.fenvotia.alg;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

public interface IQueryRel {
	public static CompatibleAssociationFinder finder=new CompatibleAssociationFinder();
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent,
			OracleAgent oracleAgent, int D1, int... VQ) throws Exception;
}

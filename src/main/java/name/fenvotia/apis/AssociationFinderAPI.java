package name.fenvotia.apis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.ValidAssociationNode;
import name.fenvotia.alg.ValidAssociationTree;

public class AssociationFinderAPI {

	private AssociationFinder finder = null;
	
	/**
	 * Package-private, so only code in name.fenvotia.apis can create it; pruning starts as BSC.
	 */
	AssociationFinderAPI() {
		finder = new AssociationFinder();
		finder.thingId = 4338777;
		finder.setRuningStrategy(PruningStrategy.BSC);
	}
	
	/**
	 * Affects every later getAssociationsIterator call on this instance.
	 */
	public void SetRunningFlag(PruningStrategy type) {
		finder.setRuningStrategy(type);
	}
	
	/**
	 * return Iterator which points a valid alg tree 
	 * @param graphAgent
	 * @param oracleAgent
	 * @param delta
	 * @param queryEntities
	 * @return
	 */
	public Iterator<Iterator<ValidAssociationNode>> getAssociationsIterator(
			GraphAgent graphAgent, OracleAgent oracleAgent, int delta,
			int... queryEntities) {
		Set<ValidAssociationTree> associations = finder.runAlg(graphAgent,
				oracleAgent, delta, queryEntities);
		
		List<Iterator<ValidAssociationNode>> dfsNodeIterator = 
				new ArrayList<Iterator<ValidAssociationNode>>();
		// One DFS iterator per tree, in the set's iteration order; no trees gives an empty outer
		// iterator.
		for(ValidAssociationTree tree: associations)
			dfsNodeIterator.add(tree.getDFSIterator());
		return dfsNodeIterator.iterator();
	}
}

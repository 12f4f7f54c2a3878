/*
 * Finds the largest subset of the query entities that the association finder can still connect
 * within delta. The full entity set is tried first, then every subset of each smaller size down to
 * pairs, and the first subset with a non-empty result is returned. Subsets come from combine,
 * which fills the static combinations list in lexicographic index order. When specific entities
 * are given, any subset missing one of them is skipped. Null is returned when nothing matches,
 * when the thread is interrupted, or when the finder runs out of memory.
 */
package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;

public class QueryRelaxCentEXP implements IQueryRelaxCent{

	CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
	AssociationNode.NodeConstructStrategy strategy = AssociationNode.NodeConstructStrategy.ANVANCED;
	/**
	 * Static, so all instances share it; combine only appends, which is why a fresh list is
	 * assigned before each subset size.
	 */
	private static List<int[]> combinations;
	@Override
	public int[] relaxQuery ( MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta
			, KGEntity[] queryEntities, int []specificEntities ) throws Exception {
		oracleAgent.clearCache();
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		// Asks the finder for at most one association, since only whether any exists matters here.
		finder.associationLimit=1;
		List< AssociationTree > result = new ArrayList<>();
		int []qEntityIds = new int[queryEntities.length];
		for (int i = 0; i < queryEntities.length; i++) {
			qEntityIds[i] = queryEntities[i].id;
		}
		// Sizes run from the full query down to 2, so the first size with a match wins and single
		// entities are never tried.
		for ( int i=qEntityIds.length; i>=2;i--){
			if ( i != qEntityIds.length ) {
				combinations = new ArrayList<>();
				int buffer[] = new int[i];
				combine(qEntityIds, 0,0,i, buffer);
				for ( int z=0;z<combinations.size();z++ ) {
					// Thread.interrupted also clears the interrupt flag; an interrupted search
					// yields null rather than a partial answer.
					if (Thread.interrupted()){
						return null;
					}
					boolean isContainAll = true;
					int[] subQueryEntityIds = combinations.get(z);
					if ( specificEntities != null ) {
						for ( Integer specEntity : specificEntities ) {
							if( !isContains(subQueryEntityIds, specEntity ) ) {
								isContainAll = false;
							}
						}
						if ( !isContainAll ) {
							continue;
						}
					}
					try{
						result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, subQueryEntityIds);
					}catch (OutOfMemoryError e){
						return null;
					}
					// Any non-empty result proves the subset is connectable, so the search stops
					// at the first one.
					if ( result != null && result.size() > 0 ) {
						return subQueryEntityIds;
					}
				}
			} else {
				try{
					result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, qEntityIds);
				}catch (OutOfMemoryError e){
					return null;
				}
				if ( result != null && result.size() > 0 ) {
					return qEntityIds;
				}
			}
		}
		return null;
	}

	private boolean isContains ( int []entityIds, int specEntity ) {
		for ( Integer entity : entityIds ) {
      		if ( entity == specEntity ) {
      			return true;
			}
		}
		return false;
	}

	// Collects every n-element combination of arr into the static combinations list
	private static void combine(int[] arr, int rowStart, int i, int n, int[] buffer) {
		// The upper bound leaves room for the n-1 picks still to come: with arr {a,b,c} and n=2, j
		// stops before c, giving {a,b}, {a,c}, {b,c}.
		for (int j = rowStart; j < arr.length - (n - 1); j++) {
			buffer[i] = arr[j];
			if (n == 1) {
				int combination[] = new int[buffer.length];
				System.arraycopy(buffer, 0, combination, 0, buffer.length);
				combinations.add(combination);
			} else {
				n--;
				i++;
				combine(arr, j + 1, i, n, buffer);
				n++;
				i--;
			}
		}
	}

}

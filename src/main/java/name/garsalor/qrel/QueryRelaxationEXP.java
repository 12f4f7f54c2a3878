/*
 * Tries queries from largest to smallest and returns the first one for which finder.runAlgScalable
 * yields a non-empty list. It starts with all theme and other entities, then tries the theme
 * entities plus each i-element subset of the others, for i from entityes.length-1 down to 1. Last,
 * it tries the theme entities alone, but only when there are at least two. Null is returned on
 * OutOfMemoryError, on a thread interrupt seen in the subset loop, or when no query succeeds.
 * Subsets come from combine through the static field combinations.
 */
package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;

public class QueryRelaxationEXP implements IQueryRelaxation {
    // this is the finder of my algorithm
    CompatibleAssociationFinder finder = new CompatibleAssociationFinder();

    AssociationNode.NodeConstructStrategy strategy = AssociationNode.NodeConstructStrategy.ANVANCED;
    // subsets collected by combine
    private static List<int[]> combinations;

    @Override
    public int[] relaxQuery( MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta, int[] themeEntities, int[] entityes ) throws Exception {
    	oracleAgent.clearCache();
        finder.resetRecorder();
        finder.setRuningStrategy(PruningStrategy.PRN_1);

        finder.associationLimit = 1;

        List<AssociationTree> result = new ArrayList<>();
        // i is how many other entities are kept: entityes.length means the full query, 0 means
        // theme entities alone.
        for ( int i = entityes.length; i >= 0; i-- ) {
            if ( i == entityes.length ) {
            	int queryEntities[] = new int[themeEntities.length + entityes.length];
        		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
        		System.arraycopy(entityes, 0, queryEntities, themeEntities.length, entityes.length);
                try {
					result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, queryEntities);
				} catch (OutOfMemoryError err) {
					return null;
				}

                // terminate
                if ( result != null && result.size() > 0 ) {
                    return queryEntities;
                }
            } else {
            	if(i > 0) {
            		// A fresh list is needed for each size, because combine only appends.
            		combinations = new ArrayList<>();
            		int[] tmp = new int[i];
            		// For entityes {a,b,c} and i 2, this yields {a,b}, {a,c}, {b,c} in that order.
            		combine(entityes, 0, 0, i, tmp);
            		for (int z = 0; z < combinations.size(); z++) {
            			// Thread.interrupted also clears the interrupt flag.
            			if(Thread.interrupted())
            	        	return null;
            			int[] entityes2 = combinations.get(z);

            			int queryEntities[] = new int[themeEntities.length + entityes2.length];
                		System.arraycopy(themeEntities, 0, queryEntities, 0, themeEntities.length);
                		System.arraycopy(entityes2, 0, queryEntities, themeEntities.length, entityes2.length);
                		
                		try {
        					result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, queryEntities);
        				} catch (OutOfMemoryError err) {
        					return null;
        				}
                        if ( result != null && result.size() > 0 ) {
                            return queryEntities;
                        }
					}
            	} else {
            		// With fewer than two theme entities this step is skipped and the method falls
            		// through to null.
            		if(themeEntities.length >= 2) {
	                	try {
							result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, themeEntities);
						} catch (OutOfMemoryError err) {
							return null;
						}
	                	if ( result != null && result.size() > 0 ) {
	                		return themeEntities;
	                    } 
            		} 
            	}
            }
        }
        return null;
    }

    // collects every n-element subset of source (from srcIndex on) into combinations,
    // building the current subset in tmp starting at position i
    private static void combine(int[] source, int srcIndex, int i, int n, int[] tmp) {
		// The bound leaves room for the n-1 picks still to come; with length 3 and n 2, j runs
		// over 0 and 1.
		for(int j = srcIndex; j < source.length - (n - 1); j++) {
			tmp[i] = source[j];
			if(n == 1) {
				// The copy is required because later iterations overwrite tmp.
				int[] tmp2 = new int[tmp.length];
				System.arraycopy(tmp, 0, tmp2, 0, tmp.length);
				combinations.add(tmp2);
			} else {
				// n and i are restored after the call so the next j fills the same position.
				n -= 1;
				i += 1;
				combine(source, j + 1, i, n, tmp);
				n += 1;
				i -= 1;
			}
		}
	}
}

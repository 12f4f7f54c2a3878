/*
 * Performs exhaustive relaxation: it tests the full query set first, then every subset of
 * decreasing size down to two, and returns the first set for which runAlgScalable finds at least
 * one association. Before searching, the shared finder is reset and set to PRN_1 with an
 * association limit of 1000. With fewer than two query entities nothing is tried and null is
 * returned.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

public class QueryRelEXP implements IQueryRel{
	/**
	 * Filled by combine and read by the subset loop; rebuilt for each subset size.
	 */
	private static List<int[]> combinations;

	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
			int delta, int... queryEntities) throws Exception {
		oracleAgent.clearCache();
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.associationLimit = 1000;
		
		
        
        List<AssociationTree> result = new ArrayList<AssociationTree>();
        
        for (int i = queryEntities.length; i >= 2; i--) {
        	if (i!=queryEntities.length) {
        		combinations=new ArrayList<>();

                int[] tmp = new int[i];
                combine(queryEntities, 0, 0, i, tmp);
                for (int z = 0; z < combinations.size(); z++) {
                	// Interruption is checked only between subsets; it returns null and clears the
                	// thread's interrupt flag.
                	if (Thread.interrupted()) return null;
                    int[] subQueryEntities = combinations.get(z);
                    result = finder.runAlgScalable(strategy, graphAgent, oracleAgent,
                    		delta, subQueryEntities);
                    if (result != null && result.size()>0) {
						return subQueryEntities;
					}
                }
			}else {
				result = finder.runAlgScalable(strategy, graphAgent, oracleAgent,
                		delta, queryEntities);
                if (result != null&&result.size()>0) {
					return queryEntities;
				}
			}
		}
        
		return null;
	}

    // collects every n-element combination of asotion into combinations
    private static void combine(int[] asotion,int srcIndex,int i,int n,int[] tmp){
        
        // The upper bound leaves room for the n-1 later picks: for {a,b,c} and n=2, j runs over 0
        // and 1, giving {a,b}, {a,c}, then {b,c}.
        for(int j=srcIndex;j<asotion.length-(n-1);j++){
            tmp[i] = asotion[j];
            if(n == 1){
            	// tmp is reused throughout the recursion, so each finished combination is copied
            	// before it is stored.
            	int[] copy=new int[tmp.length];
            	System.arraycopy(tmp, 0, copy, 0, tmp.length);
                combinations.add(copy);
            }
            else{
                // n and i are restored after the recursive call so the next j overwrites the same
                // slot.
                n--;
                i++;
                combine(asotion,j+1,i,n,tmp);
                n++;
                i--;
            }
        }
    }
	
}

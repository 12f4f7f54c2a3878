/*
 * Relaxes a multi-entity association query by finding the largest subset of the entities that
 * still yields an association. `relaxQuery` first runs the finder on the full entity set. It then
 * tries every subset of each smaller size, down to pairs, and returns the first subset whose
 * `runAlgScalable` result is non-empty. `combine` fills the static `combinations` list with the
 * subsets of one size before they are tried. Timing counters on the finder's recorder add up over
 * every attempt in one call and are printed when a subset succeeds and also when none does.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

/**
 * 多元查询扩展至全查询
 *
 *
 */
public class AssociationFinderM2F implements IQueryRel {

    /**
     * Subsets of the size now being tried, written by `combine` and read by `relaxQuery`; it is
     * replaced with a fresh list for each size.
     */
    private static List<int[]> combinations;

    @Override
    //从全部查询实体开始逐步减少实体个数，返回第一个能找到关联的实体组合
    public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy,
                            MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta,
                            int... queryEntities) {
        // The cache and recorder are reset once per call, so the printed counts and times cover
        // every attempt made in this call.
        oracleAgent.clearCache();
        finder.resetRecorder();
        finder.setRuningStrategy(PruningStrategy.PRN_1);
        // The limit is set to 1; the caller only checks whether the result list is empty or not.
        finder.associationLimit = 1;

        long start;
        List<AssociationTree> result = new ArrayList<AssociationTree>();

        // A single entity gives null without running anything. An empty array skips the loop and
        // returns null after printing the summary.
        if (queryEntities.length == 1) {
            return null;
        }
        // For 4 entities this tries the full set (1 run), then C(4,3)=4 triples, then C(4,2)=6
        // pairs, so at most 11 runs before returning null.
        for (int i = queryEntities.length; i >= 2; i--) {
            // The full set is run directly, without generating combinations.
            if (i == queryEntities.length) {
                start = System.currentTimeMillis();
                result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, queryEntities);
                finder.recorder.checkAsotionTime += (System.currentTimeMillis() - start);
                finder.recorder.checkAsotionCount++;
                if (result == null || result.size() <= 0) {
                } else {
                    System.out.println("checkAsotionCount="
                            + finder.recorder.checkAsotionCount
                            + ", checkAsotionTime="
                            + finder.recorder.checkAsotionTime
                            + "ms, oracleDistCount="
                            + finder.recorder.oracleQueryTime
                            + ", oracleDistTime="
                            + finder.recorder.oracleDistTime
                            + "ms"
                            + ", \nsemipathCombinationTime="
                            + finder.recorder.semipathCombinationTime
                            + "ms, findCommonIdTime="
                            + finder.recorder.findCommonIdTime
                            + "ms, combineTreeTime="
                            + finder.recorder.combineTreeTime + "ms");
                    return queryEntities;
                }
            } else {
                // A new list for each size, so subsets of the previous size are not tried again.
                combinations = new ArrayList<int[]>();
                int[] tmp = new int[i];
                combine(queryEntities, 0, 0, i, tmp);
                // Subsets come in the order `combine` produces them (by position in
                // `queryEntities`), and the first one with a result wins even if later ones of the
                // same size would also match.
                for (int z = 0; z < combinations.size(); z++) {
                    int[] subQueryEntities = combinations.get(z);
                    start = System.currentTimeMillis();
                    result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, subQueryEntities);
                    finder.recorder.checkAsotionTime += (System.currentTimeMillis() - start);
                    finder.recorder.checkAsotionCount++;
                    if (result == null || result.size() <= 0) {
                    } else {
                        System.out.println("checkAsotionCount="
                                + finder.recorder.checkAsotionCount
                                + ", checkAsotionTime="
                                + finder.recorder.checkAsotionTime
                                + "ms, oracleDistCount="
                                + finder.recorder.oracleQueryTime
                                + ", oracleDistTime="
                                + finder.recorder.oracleDistTime
                                + "ms"
                                + ", \nsemipathCombinationTime="
                                + finder.recorder.semipathCombinationTime
                                + "ms, findCommonIdTime="
                                + finder.recorder.findCommonIdTime
                                + "ms, combineTreeTime="
                                + finder.recorder.combineTreeTime + "ms");
                        // The returned array is the copy stored by `combine`, not the shared
                        // scratch buffer.
                        return subQueryEntities;
                    }
                }
            }
        }
        // Reached when neither the full set nor any subset of size 2 or more produced a result.
        System.out.println("checkAsotionCount="
                + finder.recorder.checkAsotionCount
                + ", checkAsotionTime="
                + finder.recorder.checkAsotionTime
                + "ms, oracleDistCount="
                + finder.recorder.oracleQueryTime
                + ", oracleDistTime="
                + finder.recorder.oracleDistTime
                + "ms"
                + ", \nsemipathCombinationTime="
                + finder.recorder.semipathCombinationTime
                + "ms, findCommonIdTime="
                + finder.recorder.findCommonIdTime
                + "ms, combineTreeTime="
                + finder.recorder.combineTreeTime
                + "ms");
        return null;
    }

    /**
     * Recursively picks `n` more elements from `asotion[start..]` into `tmp[i..]`. The loop bound
     * leaves room for the remaining n-1 picks. For {a,b,c} with n=2: j=0 yields {a,b},{a,c}; j=1
     * yields {b,c}; j stops at 1 because the bound is 3-1=2.
     */
    private static void combine(int[] asotion, int start, int i, int n, int[] tmp) {
        for (int j = start; j < asotion.length - (n - 1); j++) {
            tmp[i] = asotion[j];
            if (n == 1) {
                int[] tmp2 = new int[tmp.length];
                // `tmp` is overwritten by later iterations, so each finished subset must be copied
                // before it is stored.
                System.arraycopy(tmp, 0, tmp2, 0, tmp.length);
                combinations.add(tmp2);
            } else {
                // `n` and `i` are changed for the recursive call and restored afterwards, so the
                // next loop iteration refills the same position `i`.
                n--;
                i++;
                combine(asotion, j + 1, i, n, tmp);
                n++;
                i--;
            }
        }
    }
}

package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

/**
 * Weighted variant of SubQuerySpec: picks the coverable subquery with the highest total weight
 */
public class SubQueryWeightNoSpec {
    /**
     * These counters are static and reset at each call, so they hold only the latest call's
     * totals, shared by all callers.
     */
    static int oracleCount = 0;
    static long oracleTime = 0;
    /**
     * @param delta         Distance bound.
     * @param queryEntities all the query entities (both mandatory and optional)
     * @param certificate   the certificate node id
     * @return the query entities that can be covered, or null
     */
    public static List<KGEntity> OptWithCert(MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
                                             int delta, KGEntity[] queryEntities,
                                             int certificate, List<KGEntity> Qknown) {
        oracleCount = 0;
        oracleTime = 0;

        List<KGEntity> VQ1 = new ArrayList<>();
        List<KGEntity> VQ2 = new ArrayList<>();
        List<KGEntity> VQ3 = new ArrayList<>();

        int pathDist = (delta + 1) / 2;

        // get EQ, VQ+, VQ0
        for (KGEntity kgEntity : queryEntities) {
            // Times are in milliseconds, so fast lookups often add 0.
            long start = System.currentTimeMillis();
            int d = oracleAgent.queryDistance(kgEntity.id, certificate);
            oracleTime += (System.currentTimeMillis() - start);
            oracleCount ++;

            if (d < pathDist) {
                VQ1.add(kgEntity);
                VQ3.add(kgEntity);
            } else if (d == pathDist) {
                VQ1.add(kgEntity);
                VQ2.add(kgEntity);
            }
        }

        // check triangle inequality
        if (Qknown == null ||
                !(KGEntitySetWeightCalc.computeTotalWeight(VQ1) > KGEntitySetWeightCalc.computeTotalWeight(Qknown))) {
            return null;
        }

        // This stays null if no candidate's weight exceeds 0, and null is then returned.
        List<KGEntity> maxWeightEntities = null;

        // efficiency, return EQ is nothing to prune
        if (delta % 2 == 0 || !(VQ2.size() > 1)) {
            // There are no mandatory entities here, so all of VQ1 is kept without a coverage
            // check.
            maxWeightEntities = VQ1;
        }

        // Generate the skeleton subquery (a.k.a. connectable subquery) by guessing the nearest query entity
        // who is shared among the query entities around certificate
        else {
            // For odd delta with several boundary entities, each neighbour c1 admits only the
            // boundary entities strictly closer to it than pathDist.
            List<int[]> neighborEdges = graphAgent.getNeighborInfo(certificate);

            // Starting at 0 means a candidate needs positive total weight to be chosen.
            double maxWeight = 0;

            for (int[] edge : neighborEdges) {
                List<KGEntity> Vcurrent = new ArrayList<>();
                Vcurrent.addAll(VQ3);
                int c1 = edge[0];

                for (KGEntity kgEntity : VQ2) {
                    long start = System.currentTimeMillis();
                    int dist = oracleAgent.queryDistance(c1, kgEntity.id);
                    oracleTime += (System.currentTimeMillis() - start);
                    oracleCount ++;

                    if (dist < pathDist) {
                        Vcurrent.add(kgEntity);
                    }
                }

                // keep the heaviest candidate so far
                if (KGEntitySetWeightCalc.computeTotalWeight(Vcurrent) > maxWeight) {
                    // The weight is updated before the break below, so a candidate covering all of
                    // VQ1 is recorded first.
                    maxWeight = KGEntitySetWeightCalc.computeTotalWeight(Vcurrent);
                    maxWeightEntities = Vcurrent;
                }

                // stop once every entity in EQ is covered
                if (Vcurrent.size() == VQ1.size()) break;
            }
        }

        // Fewer than two entities do not form a subquery.
        if (maxWeightEntities == null || !(maxWeightEntities.size() > 1))
            return null;

        return maxWeightEntities;
    }
}

package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;

/**
 * Weighted variant of SubQuerySpec: every theme entity (mandatory query entity) must be kept,
 * and among such coverable subqueries the one with the highest total weight wins
 */
public class SubQueryWeightSpec {
    /**
     * @param delta         Distance bound.
     * @param themeEntities the ids of the mandatory query entities
     * @param queryEntities all the query entities (both mandatory and optional)
     * @param certificate   the certificate node id
     * @return the query entities that can be covered, or null
     */
    public static List<KGEntity> OptWithCert(MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent,
                                             int delta, int[] themeEntities, KGEntity[] queryEntities,
                                             int certificate, List<KGEntity> Qknown) {
        List<KGEntity> VQ1 = new ArrayList<>();
        List<KGEntity> VQ2 = new ArrayList<>();
        List<KGEntity> VQ3 = new ArrayList<>();

        int pathDist = (delta + 1) / 2;

        // get EQ, VQ+, VQ0
        for (KGEntity kgEntity : queryEntities) {
            int d = oracleAgent.queryDistance(kgEntity.id, certificate);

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

        List<KGEntity> maxWeightEntities = null;

        // efficiency, return EQ if there is nothing to prune and it covers all theme entities
        if (delta % 2 == 0 || !(VQ2.size() > 1)) {
            if (!containAll(VQ1, themeEntities))
                return null;
            maxWeightEntities = VQ1;
        }

        // Generate the skeleton subquery (a.k.a. connectable subquery) by guessing the nearest query entity
        // who is shared among the query entities around certificate
        else {
            List<int[]> neighborEdges = graphAgent.getNeighborInfo(certificate);

            double maxWeight = 0;

            for (int[] edge : neighborEdges) {
                List<KGEntity> Vcurrent = new ArrayList<>();
                Vcurrent.addAll(VQ3);
                int c1 = edge[0];

                for (KGEntity kgEntity : VQ2) {
                    int dist = oracleAgent.queryDistance(c1, kgEntity.id);
                    if (dist < pathDist) {
                        Vcurrent.add(kgEntity);
                    }
                }

                // keep the heaviest candidate holding every theme entity
                if (KGEntitySetWeightCalc.computeTotalWeight(Vcurrent) > maxWeight
                        && containAll(Vcurrent, themeEntities)) {
                    maxWeight = KGEntitySetWeightCalc.computeTotalWeight(Vcurrent);
                    maxWeightEntities = Vcurrent;
                }

                // stop once every entity in EQ is covered
                if (Vcurrent.size() == VQ1.size()) break;
            }
        }

        if (maxWeightEntities == null || !(maxWeightEntities.size() > 1))
            return null;

        return maxWeightEntities;
    }

    private static boolean containAll(List<KGEntity> entities, int[] themeEntities) {
        for (int theme : themeEntities) {
            boolean contain = false;
            for (KGEntity kgEntity : entities) {
                if (kgEntity.id == theme) {
                    contain = true;
                    break;
                }
            }
            if (!contain)
                return false;
        }
        return true;
    }
}

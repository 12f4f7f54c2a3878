/*
 * Grows groups of query entities level by level, keeping only groups the association finder can
 * connect within delta, and returns the group with the highest summed centrality. With no specific
 * entities, level 2 tests every pair. Each later level joins two surviving groups of the previous
 * level that share all but their last entity. The previous level is the slice iterStart..iterEnd
 * of associationList. With specific entities, each group starts with all of them, and only the
 * non-specific tail is grown. The search ends when a level adds no group, returning the best group
 * found so far, or when every level succeeds, returning the whole query.
 */
package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.garsalor.beans.KGEntityGroup;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.PruningStrategy;

public class QueryRelaxCentEXPF2M implements IQueryRelaxCent{

	@Override
	public int[] relaxQuery ( MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, int delta
			, KGEntity[] queryEntities, int[] specificEntities) throws Exception {
		oracleAgent.clearCache();
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.associationLimit=1;
		AssociationNode.NodeConstructStrategy strategy = AssociationNode.NodeConstructStrategy.ANVANCED;
		// One entity has nothing to associate with, so no relaxation is attempted.
		if ( queryEntities.length == 1 ) {
			return null;
		}
		List<KGEntityGroup> associationList = new ArrayList<>();
		int maxIndex = 0;
		double maxSalience = 0;
		int iterStart = 0;
		int iterEnd = 0;
		if ( specificEntities != null ) {
		    HashMap<Integer, Double> entityWeightMap = new HashMap<>();
			for ( KGEntity kgEntity : queryEntities ) {
				entityWeightMap.put(kgEntity.id, kgEntity.centrality);
			}
			// The specific entities must be connectable on their own; otherwise no group
			// containing them can be, and null is returned at once.
			if ( specificEntities.length > 1 ) {
				int []group = specificEntities;
				List< AssociationTree > result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, group);
				if ( result == null || result.size() <= 0 ) {
					return null;
				}
				double sumSalience = 0 ;
				// Sums the first specificEntities.length query entities, so the specific entities
				// are expected to occupy those leading positions, which the loop at the next level
				// also relies on.
				for ( int i = 0;i < specificEntities.length ; i++ ) {
					sumSalience += queryEntities[i].centrality;
				}
				associationList.add(new KGEntityGroup(group.clone(), sumSalience));
				// Strict comparison keeps the earliest group on ties in salience.
				if ( sumSalience > maxSalience ) {
					maxIndex = associationList.size() - 1;
					maxSalience = sumSalience;
				}
			}
			// If every query entity is specific, this loop does not run and the full query is
			// returned at the end.
			for ( int level = specificEntities.length + 1; level <= queryEntities.length; level++ ) {
				if ( level == specificEntities.length + 1 ) {
					int[] group = new int[specificEntities.length + 1];
					for (int i = 0; i < specificEntities.length; i++) {
						group[i] = specificEntities[i];
					}
					// Reuses one buffer and overwrites only its last slot per candidate, so it is
					// cloned before being stored.
					for (int i = specificEntities.length; i < queryEntities.length; i++) {
						group[specificEntities.length] = queryEntities[i].id;
						List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta,
								group);
						if (result == null || result.size() <= 0) {
							continue;
						}
						double sumSalience = 0;
						for (int entity : group) {
							sumSalience += entityWeightMap.get(entity);
						}
						associationList.add(new KGEntityGroup(group.clone(), sumSalience));
						if (sumSalience > maxSalience) {
							maxIndex = associationList.size() - 1;
							maxSalience = sumSalience;
						}
					}
					if (associationList.size() == 0) {
						return null;
					}
					// Only the base group of specific entities survived, so it is returned
					// directly.
					if ( specificEntities.length > 1 && associationList.size() == 1){
						return associationList.get(0).entities;
					}
					// Index 0 holds the base group, which is shorter than this level's groups, so
					// later joins start after it.
					if ( specificEntities.length > 1 ){
						iterStart = 1;
					}
					iterEnd = associationList.size();
				} else {
					for (int i = iterStart; i < iterEnd - 1; i++) {
						int flag = 0;
						int[] groupA = associationList.get(i).entities;
						for (int j = i + 1; j < iterEnd; j++) {
							int[] groupB = associationList.get(j).entities;
							// Compares only the grown tail: the specific-entity prefix is the same
							// in every group, and the final slot is the one that differs.
							for (int k = specificEntities.length; k < level - 2; k++) {
								if (groupA[k] != groupB[k]) {
									flag = 1;
									break;
								}
							}
							// Groups of a level are added in prefix order, so once B's prefix
							// differs, no later B can match A either.
							if (flag == 1) {
								break;
							}
							// Example: A = {s, x, y} and B = {s, x, z} at level 4 give {s, x, y,
							// z}.
							int[] newGroup = new int[level];
							for (int z = 0; z < level - 1; z++) {
								newGroup[z] = groupA[z];
							}
							newGroup[level - 1] = groupB[level - 2];
							List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta,
									newGroup);
							if (result == null || result.size() <= 0) {
								continue;
							}
							// Adds only the new entity's centrality to A's stored sum instead of
							// re-summing the group.
							double sumSalience = associationList.get(i).sumSalience;
							sumSalience += entityWeightMap.get(newGroup[level - 1]);
							associationList.add(new KGEntityGroup(newGroup.clone(), sumSalience));
							if (sumSalience > maxSalience) {
								maxIndex = associationList.size() - 1;
								maxSalience = sumSalience;
							}
						}
					}
					// No group grew at this level, so no larger group can exist, and the best
					// group found so far is the answer.
					if ( associationList.size() == iterEnd){
						return associationList.get(maxIndex).entities;
					}
					iterStart = iterEnd;
					iterEnd = associationList.size();
				}
			}
		}else {
			// Example with query A,B,C,D and all pairs surviving: AB joins AC and AD to give ABC
			// and ABD, AC joins AD to give ACD, and AD stops at BC because the prefixes differ.
			for ( int level = 2; level <= queryEntities.length; level++ ) {
				if ( level == 2 ){
					for ( int i=0;i<queryEntities.length - 1;i++  ) {
						for ( int j = i+1 ;j<queryEntities.length ; j++ ){
							int []group = new int[2];
							group[0] = queryEntities[i].id;
							group[1] = queryEntities[j].id;
							List< AssociationTree > result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, group);
							if ( result == null || result.size() <= 0 ) {
								continue;
							}
							double sumSalience = queryEntities[i].centrality + queryEntities[j].centrality;
							associationList.add(new KGEntityGroup(group.clone(),sumSalience));
							if ( sumSalience > maxSalience ) {
								maxIndex = associationList.size() - 1;
								maxSalience = sumSalience;
							}
						}
					}
					if ( associationList.size() == 0 ) {
						return null;
					}
					iterEnd = associationList.size();
				}else {
					for ( int i=iterStart ;i<iterEnd - 1 ;i++ ) {
						int flag = 0;
						int []groupA = associationList.get(i).entities;
						for ( int j=i+1;j<iterEnd ; j++ ) {
							int []groupB = associationList.get(j).entities;
							// At level k the first k-2 entries must match, so groups of size k-1
							// that differ only in their last entity are joined.
							for ( int k=0;k<level - 2 ; k++ ) {
								if (groupA[k] != groupB[k] ) {
									flag = 1;
									break;
								}
							}
							if ( flag == 1 ) {
								break;
							}
							int[] newGroup = new int[level];
							for ( int z = 0; z < level-1 ; z++ ){
								newGroup[z] = groupA[z];
							}
							newGroup[level-1] = groupB[level-2];
							List< AssociationTree > result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, newGroup);
							if ( result == null || result.size() <= 0 ) {
								continue;
							}
							double sumSalience = associationList.get(i).sumSalience;
							for(KGEntity kgEntity:queryEntities) {
								if(kgEntity.id == newGroup[level - 1]) {
									sumSalience += kgEntity.centrality;
								}
							}
							associationList.add(new KGEntityGroup(newGroup.clone(), sumSalience));
							if ( sumSalience > maxSalience ) {
								maxIndex = associationList.size() - 1;
								maxSalience = sumSalience;
							}
						}
					}
					if ( associationList.size() == iterEnd){
						return associationList.get(maxIndex).entities;
					}
					iterStart = iterEnd;
					iterEnd = associationList.size();
				}
			}
		}
		// Reached only when the last level also produced groups, so the full query is returned
		// unrelaxed.
		int[] result = new int[queryEntities.length];
		for (int i = 0; i < queryEntities.length; i++) {
			result[i] = queryEntities[i].id;
		}
		return result;
	}
}

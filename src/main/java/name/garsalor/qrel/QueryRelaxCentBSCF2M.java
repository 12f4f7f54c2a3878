/*
 * Finds the entity group with the largest summed centrality that the shared finder can still
 * associate, growing groups one entity at a time in an Apriori-style level search. For each query
 * entity it first builds a map from keys to node lists. A candidate group is tested by
 * intersecting its members' key sets and calling the combination routine on each common key until
 * one yields a tree. With specific entities every group starts with them; otherwise the search
 * starts from all pairs. It stops at the first level that adds nothing and returns the best group
 * so far, or all query ids if every level succeeds.
 */
package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.garsalor.beans.KGEntity;
import name.garsalor.beans.KGEntityGroup;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.SemiPathInitializer;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

public class QueryRelaxCentBSCF2M implements IQueryRelaxCent {

  @Override
  public int[] relaxQuery(MemoryGraphAgent graphAgent,
      MemoryOracleAgent oracleAgent, int delta, KGEntity[] queryEntities, int[] specificEntities)
      throws Exception {
    oracleAgent.clearCache();
    // Resets and configures the static finder shared through the interface, so each call starts
    // with an empty recorder, the BSC strategy and a limit of one, which every combination call
    // receives.
    finder.resetRecorder();
    finder.setRuningStrategy(PruningStrategy.BSC);
    finder.associationLimit = 1;
    AssociationNode.NodeConstructStrategy strategy = AssociationNode.NodeConstructStrategy.ANVANCED;
    // A single query entity returns null before any search.
    if(queryEntities.length == 1)
      return null;
    // Ids in queryEntities order; getEntityIndex maps a group member back to this position, which
    // is also its index in totalQEEntryMap.
    int[] queryEntityIDs = new int[queryEntities.length];
    for (int i=0;i < queryEntities.length;i++) {
      queryEntityIDs[i] = queryEntities[i].id;
    }
    HashMap<Integer, ArrayList<Node>> queryEntityNodeMap;
    ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer,ArrayList<Node>>>(queryEntities.length);
    // One map per query entity in the same order, each built with the freshly reset recorder and
    // the full id list, so totalQEEntryMap.get(i) belongs to queryEntities[i].
    for (KGEntity queryEntity : queryEntities) {
      queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapBSC(finder.recorder, queryEntity.id, graphAgent, oracleAgent, delta, queryEntityIDs);
      totalQEEntryMap.add(queryEntityNodeMap);
    }

    List<AssociationTree> result = new ArrayList<AssociationTree>();
    // One TimeCounter is passed to every combination tried in this call; canonicalCodeSet is emptied
    // before each try, since a larger group's tree can equal one already found for a smaller group.
    Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();
    TimeCounter tc = new TimeCounter();
    // Every group found at any level, appended level by level; iterStart to iterEnd bound the
    // previous level's entries that the next level joins.
    List<KGEntityGroup> associationList = new ArrayList<KGEntityGroup>();
    int maxIndex=0;
    // Starts at 0 with strict comparisons, so the earliest of equal sums wins and, if no sum
    // exceeds 0, maxIndex stays 0.
    double maxSalience=0d;
    int iterStart=0;
    int iterEnd=0;
    if(specificEntities != null){
      // Maps id to centrality for summing groups that mix specific and other entities.
      HashMap<Integer, Double> entityWeightMap = new HashMap<Integer, Double>();
      for (KGEntity en : queryEntities) {
        entityWeightMap.put(en.id, en.centrality);
      }
      if(specificEntities.length >1){
        int[] asotion = specificEntities;
        Set<Integer> commonIds = new HashSet<Integer>();
        // Maps are read by positions 0 to specificEntities.length-1 here and below, and the sum
        // reads queryEntities by the same positions, so this branch relies on the specific
        // entities being the first query entities in the same order.
        commonIds.addAll(totalQEEntryMap.get(0).keySet());
        for (int i = 1; i < specificEntities.length; i++) {
          commonIds.retainAll(totalQEEntryMap.get(i).keySet());
        }
        List<List<Node>> currentCommonIdQENodes;
        for (Integer instanceId:commonIds) {
          currentCommonIdQENodes = new ArrayList<List<Node>>(specificEntities.length);
          for (int i = 0; i < specificEntities.length; i++) {
            currentCommonIdQENodes.add(totalQEEntryMap.get(i).get(instanceId));
          }
          try		{
            result = new ArrayList<AssociationTree>();
            canonicalCodeSet.clear();
            CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result,
                canonicalCodeSet, strategy, currentCommonIdQENodes, delta, asotion);
            // A non-empty tree list counts as an association; the loop stops at the first common
            // key that gives one, so each group is recorded at most once.
            if(result.size() >0){
              double sumSalience=0d;
              for (int i = 0; i < specificEntities.length; i++) {
                sumSalience += queryEntities[i].centrality;
              }
              associationList.add(new KGEntityGroup(asotion.clone(), sumSalience));
              if(sumSalience > maxSalience) {
                maxIndex = associationList.size()-1;
                maxSalience=sumSalience;
              }
              //found an association among the specific entities
              break;
            }
          }catch(IllegalArgumentException e)		{
            // An IllegalArgumentException from the combination routine ends the whole process with
            // status 2 rather than skipping the key.
            e.printStackTrace();
            System.exit(2);
          }
        }
        // If the specific entities alone cannot be associated, no larger group is tried.
        if(associationList.size()==0)
          return null;
      }
      // i is the size of the groups built on this pass; if there are as many specific as query
      // entities the loop never runs and every query id is returned.
      for (int i = specificEntities.length+1; i <= queryEntities.length; i++) {
        if(i == specificEntities.length+1){
          // The specific ids fill the front of a reused array and each other entity in turn takes
          // the last slot, which is why found groups store a clone.
          int[] asotion = new int[specificEntities.length+1];
          for (int j = 0; j < specificEntities.length; j++) {
            asotion[j] = specificEntities[j];
          }
          for (int j = specificEntities.length; j < queryEntities.length; j++) {
            asotion[specificEntities.length] = queryEntities[j].id;
            Set<Integer> commonIds = new HashSet<Integer>();
            // Keys shared by this candidate entity and every specific entity.
            commonIds.addAll(totalQEEntryMap.get(j).keySet());
            for (int k = 0; k < specificEntities.length; k++) {
              commonIds.retainAll(totalQEEntryMap.get(k).keySet());
            }
            List<List<Node>> currentCommonIdQENodes;
            for (Integer instanceId:commonIds) {
              currentCommonIdQENodes = new ArrayList<List<Node>>(specificEntities.length);
              for (int k = 0; k < specificEntities.length; k++) {
                currentCommonIdQENodes.add(totalQEEntryMap.get(k).get(instanceId));
              }
              // The candidate's node list goes last, matching its last slot in asotion.
              currentCommonIdQENodes.add(totalQEEntryMap.get(j).get(instanceId));
              try		{
                result = new ArrayList<AssociationTree>();
                canonicalCodeSet.clear();
                CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result,
                    canonicalCodeSet, strategy, currentCommonIdQENodes, delta, asotion);
                if(result.size() >0){
                  double sumSalience=0d;
                  for (int k : asotion) {
                    sumSalience +=entityWeightMap.get(k);
                  }
                  associationList.add(new KGEntityGroup(asotion.clone(), sumSalience));
                  if(sumSalience > maxSalience) {
                    maxIndex = associationList.size()-1;
                    maxSalience=sumSalience;
                  }
                  break;
                }
              }catch(IllegalArgumentException e)		{
                e.printStackTrace();
                System.exit(2);
              }
            }
          }
          if(associationList.size()==0)
            return null;
          // Only the specific-entities group exists, so no other entity could join them and that
          // group is returned.
          if(specificEntities.length >1 && associationList.size()==1){
            return associationList.get(0).entities;
          }
          // Skips the specific-entities group at index 0, which is one shorter than this level's
          // groups and must not be joined.
          if(specificEntities.length >1)
            iterStart=1;
          iterEnd = associationList.size();
        }else{
          // Join step: two previous-level groups that agree on every slot but the last merge into
          // one larger group, e.g. with specific s, [s,a,b] and [s,a,c] give [s,a,b,c], while
          // [s,a,b] and [s,b,c] differ at slot 1 and are not joined.
          for(int j=iterStart;j<iterEnd-1;j++){
            boolean b = false;
            int[] compasotion1 = associationList.get(j).entities;
            for(int k=j+1;k<iterEnd;k++){
              int[] compasotion2 = associationList.get(k).entities;
              // Only slots after the specific entities are compared, as those are equal in every
              // group; a mismatch ends the scan over k, which relies on groups with equal prefixes
              // being adjacent, as the j-then-k order of each level leaves them.
              for(int l=specificEntities.length;l<i-2;l++){
                if(compasotion1[l] != compasotion2[l]){
                  b = true;
                  break;
                }
              }
              if(b) break;

              int[] newasotion = new int[i];
              for (int l = 0; l < i-1; l++) {
                newasotion[l] = compasotion1[l];
              }
              // The new group is compasotion1 followed by the last id of compasotion2.
              newasotion[i-1] = compasotion2[i-2];

              // Members are mapped back to positions so each id's own map feeds the key
              // intersection and the node lists.
              int index = getEntityIndex(queryEntityIDs, newasotion[0]);
              Set<Integer> commonIds = new HashSet<Integer>();
              commonIds.addAll(totalQEEntryMap.get(index).keySet());
              for (int l = 1; l < newasotion.length; l++) {
                index = getEntityIndex(queryEntityIDs, newasotion[l]);
                commonIds.retainAll(totalQEEntryMap.get(index).keySet());
              }
              List<List<Node>> currentCommonIdQENodes;
              for (Integer instanceId:commonIds) {
                currentCommonIdQENodes = new ArrayList<List<Node>>(i);
                for (int l = 0; l < newasotion.length; l++) {
                  index = getEntityIndex(queryEntityIDs, newasotion[l]);
                  currentCommonIdQENodes.add(totalQEEntryMap.get(index).get(instanceId));
                }
                try		{
                  result = new ArrayList<AssociationTree>();
                  canonicalCodeSet.clear();
                  CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result,
                      canonicalCodeSet, strategy, currentCommonIdQENodes, delta, newasotion);
                  if(result.size() >0){
                    // The sum is group j's stored sum plus the added entity's centrality, e.g. 1.5
                    // plus 0.4 gives 1.9.
                    double sumSalience=associationList.get(j).sumSalience;
                    sumSalience +=entityWeightMap.get(newasotion[i-1]);
                    associationList.add(new KGEntityGroup(newasotion.clone(), sumSalience));
                    if(sumSalience > maxSalience) {
                      maxIndex = associationList.size()-1;
                      maxSalience=sumSalience;
                    }
                    break;
                  }
                }catch(IllegalArgumentException e)		{
                  e.printStackTrace();
                  System.exit(2);
                }
              }
            }
          }
          // A level that adds no group ends the search with the best group from any level;
          // otherwise the window moves to the groups this level added.
          if(associationList.size()==iterEnd){
            return associationList.get(maxIndex).entities;
          }else{
            iterStart=iterEnd;
            iterEnd = associationList.size();
          }
        }
      }
    }else{
      // Without specific entities the first level tries every pair of query entities, in query
      // order.
      for (int i = 2; i <= queryEntities.length; i++) {
        if(i==2){
          for(int j=0;j<queryEntities.length-1;j++){
            for (int k = j+1; k < queryEntities.length; k++) {
              int[] asotion = new int[]{queryEntities[j].id,queryEntities[k].id};
              Set<Integer> commonIds = new HashSet<Integer>();
              commonIds.addAll(totalQEEntryMap.get(j).keySet());
              commonIds.retainAll(totalQEEntryMap.get(k).keySet());
              List<List<Node>> currentCommonIdQENodes;
              for (Integer instanceId:commonIds) {
                currentCommonIdQENodes = new ArrayList<List<Node>>(i);
                currentCommonIdQENodes.add(totalQEEntryMap.get(j).get(instanceId));
                currentCommonIdQENodes.add(totalQEEntryMap.get(k).get(instanceId));
                try		{
                  result = new ArrayList<AssociationTree>();
                  canonicalCodeSet.clear();
                  CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result,
                      canonicalCodeSet, strategy, currentCommonIdQENodes, delta, asotion);
                  if(result.size() >0){
                    double sumSalience=queryEntities[j].centrality+queryEntities[k].centrality;
                    associationList.add(new KGEntityGroup(asotion.clone(), sumSalience));
                    if(sumSalience > maxSalience) {
                      maxIndex = associationList.size()-1;
                      maxSalience=sumSalience;
                    }
                    //find association between two entities
                    break;
                  }
                }catch(IllegalArgumentException e)		{
                  e.printStackTrace();
                  System.exit(2);
                }
              }
            }
          }
          // No associated pair means no group at all, so null is returned.
          if(associationList.size()==0)
            return null;
          iterEnd = associationList.size();
        }else{
          for(int j=iterStart;j<iterEnd-1;j++){
            boolean b = false;
            int[] compasotion1 = associationList.get(j).entities;
            for(int k=j+1;k<iterEnd;k++){
              int[] compasotion2 = associationList.get(k).entities;
              // Every slot but the last is compared here, since there is no fixed prefix.
              for(int l=0;l<i-2;l++){
                if(compasotion1[l] != compasotion2[l]){
                  b = true;
                  break;
                }
              }
              if(b) break;

              int[] newasotion = new int[i];
              for (int l = 0; l < i-1; l++) {
                newasotion[l] = compasotion1[l];
              }
              newasotion[i-1] = compasotion2[i-2];

              int index = getEntityIndex(queryEntityIDs, newasotion[0]);
              Set<Integer> commonIds = new HashSet<Integer>();
              commonIds.addAll(totalQEEntryMap.get(index).keySet());
              for (int l = 1; l < newasotion.length; l++) {
                index = getEntityIndex(queryEntityIDs, newasotion[l]);
                commonIds.retainAll(totalQEEntryMap.get(index).keySet());
              }
              List<List<Node>> currentCommonIdQENodes;
              for (Integer instanceId:commonIds) {
                currentCommonIdQENodes = new ArrayList<List<Node>>(i);
                for (int l = 0; l < newasotion.length; l++) {
                  index = getEntityIndex(queryEntityIDs, newasotion[l]);
                  currentCommonIdQENodes.add(totalQEEntryMap.get(index).get(instanceId));
                }
                try		{
                  result = new ArrayList<AssociationTree>();
                  canonicalCodeSet.clear();
                  CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result,
                      canonicalCodeSet, strategy, currentCommonIdQENodes, delta, newasotion);
                  if(result.size() >0){
                    double sumSalience=associationList.get(j).sumSalience;
                    // The added entity's centrality is found by scanning queryEntities for its id,
                    // since this branch keeps no weight map.
                    for (KGEntity en : queryEntities) {
                      if(en.id == newasotion[i-1])
                        sumSalience +=en.centrality;
                    }
                    associationList.add(new KGEntityGroup(newasotion.clone(), sumSalience));
                    if(sumSalience > maxSalience) {
                      maxIndex = associationList.size()-1;
                      maxSalience=sumSalience;
                    }
                    break;
                  }
                }catch(IllegalArgumentException e)		{
                  e.printStackTrace();
                  System.exit(2);
                }
              }
            }
          }
          if(associationList.size()==iterEnd){
            return associationList.get(maxIndex).entities;
          }else{
            iterStart=iterEnd;
            iterEnd = associationList.size();
          }

        }
      }
    }
    // Reached when the last level still added a group, or when the specific entities are all the
    // query entities and were associated; all query ids are returned in query order.
    int[] resultEntities = new int[queryEntities.length];
    for (int i = 0; i < queryEntities.length; i++) {
      resultEntities[i] = queryEntities[i].id;
    }
    return resultEntities;
  }

  /**
   * Linear scan returning the first position whose id matches, or -1 when the id is not a query
   * entity.
   */
  private int getEntityIndex(int[] queryEntityIDs,int id){
    for (int i = 0; i < queryEntityIDs.length; i++) {
      if(queryEntityIDs[i] == id){
        return i;
      }
    }
    return -1;
  }
}

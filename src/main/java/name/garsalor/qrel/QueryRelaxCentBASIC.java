/*
 * Picks a best entity group by breadth-first search, handing each visited vertex and the best
 * group so far to a sub-query helper. A returned group replaces the best one only when its total
 * centrality is higher. With specific entities, a cheap pre-search first chooses the specific
 * entity with the smallest nearby edge count as the single start. Otherwise every query entity
 * seeds one shared search. Both searches stop expanding past half of delta by the distance oracle,
 * and an empty best group yields null.
 */
package name.garsalor.qrel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import name.garsalor.beans.KGEntity;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.oracle.Vertex;

public class QueryRelaxCentBASIC implements IQueryRelaxCent {
  /**
   * Milliseconds spent choosing the start entity; set only when specific entities are given.
   */
  public long preSearchTime;
  /**
   * Milliseconds spent in the main search from that start, likewise set only in the
   * specific-entity branch.
   */
  public long searchCertTime;
  @Override
  public int[] relaxQuery(MemoryGraphAgent graphAgent,
      MemoryOracleAgent oracleAgent, int delta, KGEntity[] queryEntities, int[] specificEntities)
      throws Exception {
    oracleAgent.clearCache();
    // Integer half of delta, e.g. delta 5 gives 2; it bounds both the pre-search depth and how far
    // the main search expands.
    int pathDist = delta/2;
    if(specificEntities != null){
      int searchSpace ,minSearchSpace=Integer.MAX_VALUE ,minSpaceIndex=0;
      Queue<Integer> searchQueue = new ArrayDeque<Integer>();
      // Sized by vertexMax, so every vertex id reached must be below 10,000,000 or indexing fails.
      boolean[] explored = new boolean[vertexMax];
      boolean[] preSearched;
      List<int[]> neighborEdges;
      Queue<Integer> preSearchQueue ;
      int vertex,v1;
      long preSearchStart=System.currentTimeMillis();
      // With one specific entity the pre-search is skipped and index 0 is used; with pathDist 0
      // every count is 0 and index 0 also wins.
      if(specificEntities.length >1){
        for (int i = 0; i < specificEntities.length; i++) {
          searchSpace = 0;
          preSearchQueue = new ArrayDeque<Integer>();
          preSearchQueue.add(specificEntities[i]);
          preSearched = new boolean[vertexMax];
          preSearched[specificEntities[i]] = true;
          // Level by level: each pass moves the frontier into tempQueue, counts the edges of every
          // frontier vertex, and queues unseen neighbors except on the last level, whose neighbors
          // would never be counted.
          for (int d = 0; d < pathDist; d++) {
            Queue<Integer> tempQueue = new ArrayDeque<Integer>();
            tempQueue.addAll(preSearchQueue);
            preSearchQueue.clear();
            while(!tempQueue.isEmpty()){
              vertex = tempQueue.poll();
              neighborEdges = graphAgent.getNeighborInfo(vertex);
              searchSpace +=neighborEdges.size();
              if(d != pathDist-1){
                for (int[] edge : neighborEdges) {
                  v1 = edge[0];
                  if(!preSearched[v1]){
                    preSearchQueue.add(v1);
                    preSearched[v1] = true;
                  }
                }
              }
            }
          }
          // Strict comparison keeps the earliest entity on ties.
          if(searchSpace < minSearchSpace){
            minSearchSpace = searchSpace;
            minSpaceIndex = i;
          }
        }
      }
      preSearchTime = System.currentTimeMillis()-preSearchStart;
      long searchCertStart = System.currentTimeMillis();
      searchQueue.add(specificEntities[minSpaceIndex]);
      explored[specificEntities[minSpaceIndex]] = true;
      List<KGEntity> Qmax = new ArrayList<KGEntity>();
      while(!searchQueue.isEmpty()){
        vertex = searchQueue.poll();
        List<KGEntity> Qv = SubQueryWeightSpec.OptWithCert(graphAgent, oracleAgent, delta, specificEntities, queryEntities, vertex, Qmax);
        // The group with the larger total centrality wins; ties keep the earlier one.
        if(Qv !=null && KGEntitySetWeightCalc.computeTotalWeight(Qv) > KGEntitySetWeightCalc.computeTotalWeight(Qmax)){
          Qmax = Qv;
        }
        // Neighbors are queued only from vertices whose oracle distance to the start is below
        // pathDist, e.g. pathDist 2 expands the start and its neighbors, so vertices two hops out
        // are evaluated but not expanded.
        if(oracleAgent.queryDistance(vertex, specificEntities[minSpaceIndex]) < pathDist){
          neighborEdges = graphAgent.getNeighborInfo(vertex);
          for (int[] edge : neighborEdges) {
            v1 = edge[0];
            if(!explored[v1]){
              searchQueue.add(v1);
              explored[v1] = true;
            }
          }
        }
      }
      searchCertTime = System.currentTimeMillis()-searchCertStart;
      if(Qmax.size() == 0)
        return null;
      int[] result = new int[Qmax.size()];
      for (int i = 0; i < Qmax.size(); i++) {
        result[i] = Qmax.get(i).id;
      }
      return result;
    }else{
      //do not have specific entity

      Queue<Vertex> QU = new ArrayDeque<Vertex>();
      // Each queued Vertex pairs a vertex with the query entity whose search reached it; the
      // shared explored array lets only the first source to reach a vertex claim it.
      boolean[] explored = new boolean[vertexMax];
      for (KGEntity kgEntity : queryEntities) {
        QU.add(new Vertex(kgEntity.id,kgEntity.id));
        explored[kgEntity.id] = true;
      }
      List<KGEntity> Qmax = new ArrayList<KGEntity>();
      List<int[]> neighborEdges;
      while (!QU.isEmpty()) {
        Vertex v = QU.poll();
        List<KGEntity> Qv = SubQueryWeightNoSpec.OptWithCert(graphAgent, oracleAgent, delta, queryEntities, v.vid, Qmax);
        // Without specific entities, groups are compared by total centrality too.
        if(Qv != null && KGEntitySetWeightCalc.computeTotalWeight(Qv) > KGEntitySetWeightCalc.computeTotalWeight(Qmax))
          Qmax = Qv;
        // Expansion is bounded by distance to the claiming query entity rather than to one start.
        if(oracleAgent.queryDistance(v.vid, v.svid) < pathDist){
          neighborEdges = graphAgent.getNeighborInfo(v.vid);
          for (int[] edge : neighborEdges) {
            int v1 = edge[0];
            if(!explored[v1]){
              QU.add(new Vertex(v1,v.svid));
              explored[v1] = true;
            }
          }
        }
      }

      if(Qmax.size() == 0)
        return null;
      int[] result = new int[Qmax.size()];
      for (int i = 0; i < Qmax.size(); i++) {
        result[i] = Qmax.get(i).id;
      }
      return result;

    }
  }

}

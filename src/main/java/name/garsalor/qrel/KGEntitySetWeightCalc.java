/*
 * Sums the centrality of every entity in a list; a null list and an empty list both give 0.0.
 */
package name.garsalor.qrel;

import java.util.List;

import name.garsalor.beans.KGEntity;

public class KGEntitySetWeightCalc {

  public static double computeTotalWeight(List<KGEntity> entities){
    if(entities == null)
      return 0.0;
    double totalWeight=0.0;
    for(KGEntity kgEntity : entities){
      totalWeight += kgEntity.centrality;
    }

    return totalWeight;
  }


}

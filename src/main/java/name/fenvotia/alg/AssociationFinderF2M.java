/*
 * Grows the set of query entities that can be related within delta, starting from pairs and adding
 * one entity per level. finder.runAlgScalable is asked whether each candidate yields any
 * association tree. Level 2 tests every pair, and each later level joins two passing subsets that
 * share all but their last entity, as in Apriori candidate generation. The result is the first
 * subset of the last level that passed, the whole query if every level passes, or null if no pair
 * passes.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

public class AssociationFinderF2M implements IQueryRel
{

	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities)
	{
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.associationLimit = 1;
		if (queryEntities.length == 1) // 源点数量为1，则返回null
		{
			return null;
		}

		List<int[]> associationList = new ArrayList<int[]>();

		for (int level = 2; level <= queryEntities.length; level++)
		{
			if (level == 2)
			{
				// Pairs are produced in index order, so pairs with the same first entity sit next
				// to each other, which the later join relies on.
				for (int i = 0; i < queryEntities.length - 1; i++)
				{
					for (int j = i + 1; j < queryEntities.length; j++)
					{
						int[] asotion = new int[]
						{ queryEntities[i], queryEntities[j] };
						List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, asotion);
						if (result != null && result.size() > 0)
						{
							associationList.add(asotion);
						}
					}
				}

				if (associationList.size() == 0)
				{
					System.out.println("oracleDistCount=" + finder.recorder.oracleQueryTime);
					return null;
				}
			}
			else
			{
				List<int[]> tempList = new ArrayList<int[]>();
				for (int i = 0; i < associationList.size() - 1; i++)
				{
					// The join needs subsets with equal first level-2 entities to be adjacent, as
					// the index-ordered pair loop and this join produce them; the first prefix
					// mismatch ends the scan for compasotion1. E.g. [a,b], [a,c], [b,c] give only
					// [a,b,c].
					int flag = 0;
					int[] compasotion1 = associationList.get(i);
					for (int j = i + 1; j < associationList.size(); j++)
					{
						int[] compasotion2 = associationList.get(j);
						for (int k = 0; k < level - 2; k++)
						{
							if (compasotion1[k] != compasotion2[k])
							{
								flag = 1;
								break;
							}
						}

						if (flag == 1)
							break;
						int[] newasotion = new int[level];
						for (int z = 0; z < level - 1; z++)
						{
							newasotion[z] = compasotion1[z];
						}
						newasotion[level - 1] = compasotion2[level - 2];

						List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, newasotion);
						if (result != null && result.size() > 0)
						{
							tempList.add(newasotion);
						}
					}
				}

				// Nothing at this level passed, so the first subset of the previous level is
				// returned.
				if (tempList.size() == 0)
				{
					System.out.println("oracleDistCount=" + finder.recorder.oracleQueryTime);
					return associationList.get(0);
				}

				associationList = tempList;
			}
		}

		System.out.println("oracleDistCount=" + finder.recorder.oracleQueryTime);
		return queryEntities;
	}

}

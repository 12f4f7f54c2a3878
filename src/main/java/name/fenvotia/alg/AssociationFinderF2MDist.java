/*
 * Follows the same bottom-up growth of related query-entity subsets as the pairwise-join version.
 * Before each candidate runs, one oracle distance is checked against delta, and the tree search
 * runs only for candidates within it. Every distance query is counted in
 * finder.recorder.oracleQueryTime, and each tree search adds its time and count to
 * checkAsotionTime and checkAsotionCount.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

public class AssociationFinderF2MDist implements IQueryRel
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
				for (int i = 0; i < queryEntities.length - 1; i++)
				{
					for (int j = i + 1; j < queryEntities.length; j++)
					{
						// A pair farther apart than delta by the oracle is skipped without running
						// the tree search.
						int dist = oracleAgent.queryDistance(queryEntities[i], queryEntities[j]);
						finder.recorder.oracleQueryTime++;
						if (dist <= delta)
						{
							int[] asotion = new int[]
							{ queryEntities[i], queryEntities[j] };
							long start = System.currentTimeMillis();
							List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, asotion);
							finder.recorder.checkAsotionTime += System.currentTimeMillis() - start;
							finder.recorder.checkAsotionCount++;
							if (result != null && result.size() > 0)
							{
								associationList.add(asotion);
							}

						}
					}
				}

				if (associationList.size() == 0)
				{
					return null;
				}
			}
			else
			{
				List<int[]> tempList = new ArrayList<int[]>();
				for (int i = 0; i < associationList.size() - 1; i++)
				{
					// Joining relies on subsets with equal first level-2 entities being adjacent,
					// as the index-ordered pair loop and this join produce them; the first prefix
					// mismatch ends the scan for compasotion1.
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

						// Only the two last entities need a distance check, since every other pair
						// in the new subset lies inside compasotion1 or compasotion2; so every
						// pair of a passing subset has been checked within delta. E.g. joining
						// [a,b] and [a,c] checks b to c.
						int dist = oracleAgent.queryDistance(compasotion1[level - 2], compasotion2[level - 2]);
						finder.recorder.oracleQueryTime++;
						if (dist <= delta)
						{
							int[] newasotion = new int[level];
							for (int z = 0; z < level - 1; z++)
							{
								newasotion[z] = compasotion1[z];
							}
							newasotion[level - 1] = compasotion2[level - 2];

							long start = System.currentTimeMillis();
							List<AssociationTree> result = finder.runAlgScalable(strategy, graphAgent, oracleAgent, delta, newasotion);
							finder.recorder.checkAsotionTime += System.currentTimeMillis() - start;
							finder.recorder.checkAsotionCount++;
							if (result != null && result.size() > 0)
							{
								tempList.add(newasotion);
							}

						}
					}
				}

				// Nothing at this level passed, so the first subset of the previous level is
				// returned.
				if (tempList.size() == 0)
				{
					return associationList.get(0);
				}

				associationList = tempList;
			}
		}

		// Every level up to the full query passed, so all entities are returned.
		return queryEntities;
	}

}

/*
 * Picks a subset of the query entities that can still be related within delta, testing the
 * smallest subsets first and moving up. SemiPathInitializer builds, once per entity, a map from
 * reachable instance id to node lists. Each instance id is counted by how many of those maps hold
 * it. The entities sharing an id form a candidate subset, and
 * CombinationUtil.CombinateAndGenerateResult tests whether that subset yields at least one
 * association tree. Levels run from 2 up to the highest share count, and the answer is the last
 * subset added at the deepest level that still had a hit.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

/**
 * relaxQuery overwrites finder's recorder, strategy (BSC) and association limit (1) at the start
 * of every call.
 */
public class AssociationFinderBSCF2M implements IQueryRel
{

	/**
	 * Output of combine: each selection it finds is appended here as its own array; being static,
	 * callers replace it with a new list before every combine call.
	 */
	private static List<int[]> combinations;

	/**
	 * Returns null for a single entity, when no instance id is shared by two entities, or when no
	 * pair passes; otherwise the last subset added at the deepest level that passed.
	 */
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities)
	{
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.associationLimit = 1;
		if (queryEntities.length == 1) // 源点数量为1，则返回null
		{
			return null;
		}

		/*
		 * 第一步计算：计算每个源点的多于1的部分的所有节点的boundScope totalQEEntryMap-->各源点到每个节点实例的路径
		 */
		ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer, ArrayList<Node>>>(queryEntities.length); // 记录所有源点的属于字符串以及diff（semiPath+cover）
		HashMap<Integer, ArrayList<Node>> queryEntityNodeMap;

		/**
		 * 计算源点对应的所有node点
		 */
		for (int queryEntity : queryEntities)
		{
			// getQueryEntitySemiPathsCoverNodesMapBSC为计算bound范围
			queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapBSC(finder.recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			// 对于每个源点，进行boundscope计算,找到bound节点，每个源点对应多个节点，由多个路径到达，但是第二步会进行合并，按照id来判断是否是同一个节点
			totalQEEntryMap.add(queryEntityNodeMap);
		}

		/*
		 * 第二步：最终的相交过程，按照关联度由小到大的顺序判断相交是否为空集
		 */
		List<AssociationTree> result = new ArrayList<AssociationTree>();
		// Emptied before each check, since a larger set's tree can equal one already found for a
		// smaller set.
		Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();
		TimeCounter tc = new TimeCounter();

		// Counts, per instance id, how many entity maps contain it; e.g. id 7 found in the maps of
		// entities a and c gets 2.
		HashMap<Integer, Integer> commonIdAmountMap = new HashMap<Integer, Integer>();
		/*
		 * 第二步，将bound节点进行合并，并得到lambda最大值及对应的instance id
		 */
		for (HashMap<Integer, ArrayList<Node>> eqMapi : totalQEEntryMap)
		{
			for (Integer id : eqMapi.keySet())
			{
				if (commonIdAmountMap.containsKey(id) == false)
				{
					commonIdAmountMap.put(id, 1);
				} else
				{
					int amount = commonIdAmountMap.get(id);
					commonIdAmountMap.put(id, amount + 1);
				}
			}
		}

		int max = 0;
		for (Integer id : commonIdAmountMap.keySet())
		{
			if (commonIdAmountMap.get(id) > max)
			{
				max = commonIdAmountMap.get(id);
			}
		}

		// If no id is shared by two entities, no subset of size two or more can meet, so there is
		// nothing to test.
		if (max <= 1)
		{
			return null;
		}

		// Slot level-2 holds the ids whose count is exactly level, so slot 0 is level 2; a level
		// with no such ids keeps an empty list.
		ArrayList<ArrayList<Integer>> totalCommonIds = new ArrayList<ArrayList<Integer>>(max - 1);

		for (int level = 2; level <= max; level++)
		{
			ArrayList<Integer> commonIds = new ArrayList<Integer>();
			for (Integer id : commonIdAmountMap.keySet())
			{
				if (commonIdAmountMap.get(id) == level)
				{
					commonIds.add(id);
				}
			}

			totalCommonIds.add(commonIds);
		}

		List<int[]> associationList = new ArrayList<int[]>();
		for (int level = 2; level <= max; level++)
		{
			List<int[]> tempList = new ArrayList<int[]>();
			ArrayList<Integer> commonIds = totalCommonIds.get(level - 2);
			for (Integer instanceId : commonIds)
			{
				// Exactly level maps contain this id, so walking queryEntities in order fills
				// finalQEntities to its length, with node lists in the same order.
				int[] finalQEntities = new int[level];
				int index = 0;
				List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>(level);
				for (int i = 0; i < queryEntities.length; i++)
				{
					HashMap<Integer, ArrayList<Node>> eqMapi = totalQEEntryMap.get(i);
					if (eqMapi.containsKey(instanceId))
					{
						finalQEntities[index++] = queryEntities[i];
						currentCommonIdQENodes.add(eqMapi.get(instanceId));
					}
				}
				try
				{
					// A fresh result list and an emptied canonical set make each check stand
					// alone, so result.size() > 0 means this subset itself produced a tree.
					result = new ArrayList<AssociationTree>();
					canonicalCodeSet.clear();
					CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy, currentCommonIdQENodes, delta, finalQEntities);
					if (result.size() > 0)
					{
						tempList.add(finalQEntities);
					}
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					System.exit(2);
				}
			}

			// At the top level there are no larger ids left to split, so the search ends here:
			// null if nothing was ever found, else the last added subset, which is from this level
			// if it had hits.
			if (level == max)
			{
				associationList.addAll(tempList);
				if (associationList.size() == 0)
				{
					return null;
				} else
				{
					return associationList.get(associationList.size() - 1);
				}
			}

			// Ids shared by more entities than level may still connect only part of them, so every
			// level-sized selection of their entities is tested against that id's node lists; e.g.
			// an id shared by a, b and c at level 2 gives [a,b], [a,c] and [b,c].
			for (int flevel = level + 1; flevel <= max; flevel++)
			{
				ArrayList<Integer> commonIds2 = totalCommonIds.get(flevel - 2);
				for (Integer instanceId : commonIds2)
				{
					int[] parentEntities = new int[flevel];
					int pindex = 0;
					for (int i = 0; i < queryEntities.length; i++)
					{
						HashMap<Integer, ArrayList<Node>> eqMapi = totalQEEntryMap.get(i);
						if (eqMapi.containsKey(instanceId))
						{
							parentEntities[pindex++] = queryEntities[i];
						}
					}

					// A new list for each parent, because combine only appends.
					combinations = new ArrayList<int[]>();
					int[] tmp = new int[level];
					// recursive combine all possible combinations,result store in List<int[]> combinations
					combine(parentEntities, 0, 0, level, tmp);

					for (int z = 0; z < combinations.size(); z++)
					{
						int[] sonEntity = combinations.get(z);
						int[] finalQEntities = new int[level];
						int index = 0;
						List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>(level);
						// Walking queryEntities rather than sonEntity keeps finalQEntities in
						// query order, matching the order of the node lists added beside it.
						for (int i = 0; i < queryEntities.length; i++)
						{
							if (isContain(sonEntity, queryEntities[i]))
							{
								HashMap<Integer, ArrayList<Node>> eqMapi = totalQEEntryMap.get(i);
								finalQEntities[index++] = queryEntities[i];
								currentCommonIdQENodes.add(eqMapi.get(instanceId));
							}
						}

						try
						{
							result = new ArrayList<AssociationTree>();
							canonicalCodeSet.clear();
							CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy, currentCommonIdQENodes, delta, finalQEntities);
							if (result.size() > 0)
							{
								tempList.add(finalQEntities);
							}
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
							System.exit(2);
						}

					}
				}
			}

			// A level with no hits ends the search with the previous level's last subset; at level
			// 2 that leaves associationList empty, giving null.
			associationList.addAll(tempList);
			if (associationList.size() == 0)
			{
				return null;
			} else
			{
				if (tempList.size() == 0)
				{
					return associationList.get(associationList.size() - 1);
				}
			}
		}

		return queryEntities;
	}

	/**
	 * Linear scan; true as soon as entity occurs in entities.
	 */
	private boolean isContain(int[] entities, int entity)
	{
		for (int value : entities)
		{
			if (value == entity)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算组合的总个数
	 * @param total
	 * @param pick
	 */
	private int combineCount(int total, int pick)
	{
		int result = 1;
		int current = total;
		for (int step = pick; step > 0; step--)
		{
			result = result * current / step;
			current--;
		}
		return result;
	}

	// collect all the possible combinations s[index...n]+tmp[0...k-1]
	private static void combine(int[] source, int srcIndex, int pos, int remaining, int[] tmp)
	{
		// Places source[j] in tmp[pos] and recurses on later indices; when remaining is 1, tmp
		// holds a full selection and a copy is appended, since tmp is reused. The bound
		// source.length - remaining leaves enough elements for the slots still open; e.g. source
		// [a,b,c] with remaining 2 yields [a,b], [a,c], [b,c] in that order.
		for (int j = srcIndex; j <= source.length - remaining; j++)
		{
			tmp[pos] = source[j];
			if (remaining == 1)
			{/* tmp[0...k-1] is one combination, output */
				int[] tmp2 = new int[tmp.length];
				System.arraycopy(tmp, 0, tmp2, 0, tmp.length);
				combinations.add(tmp2);
			} else
			{
				// pos and remaining are moved for the recursive call and restored after it, so the
				// next j at this depth overwrites the same slot.
				remaining--;
				pos++;
				combine(source, j + 1, pos, remaining, tmp);
				remaining++;
				pos--;
			}
		}
	}

}

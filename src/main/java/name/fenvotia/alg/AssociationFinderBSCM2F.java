/*
 * Picks the largest subset of the query entities that can still be related within delta, starting
 * from the instance ids shared by the most entities and working downward. SemiPathInitializer
 * builds a map from instance id to node lists for each entity, and ids are counted by how many
 * maps hold them. CombinationUtil.CombinateAndGenerateResult tests each candidate subset. Subsets
 * that fail are kept in finalQEList under their id, and each lower level first tries every smaller
 * selection of those failed subsets, then the ids shared by exactly that many entities. The first
 * subset that yields a tree is returned at once.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

/**
 * relaxQuery overwrites finder's recorder, strategy (BSC) and association limit (1000) at the
 * start of every call.
 */
public class AssociationFinderBSCM2F implements IQueryRel
{
	/**
	 * Output of combine: each selection is appended as its own array; callers replace it with a
	 * new list before every combine call.
	 */
	private static List<int[]> combinations;

	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities)
	{
		long t1 = System.currentTimeMillis();
		finder.resetRecorder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.associationLimit = 1000;
		long SemipathTime = 0;
		long CombineTime = 0;
		int CombineCount = 0;

		if (queryEntities.length == 1) // 源点数量为1，则返回null
		{
			return null;
		}

		/*
		 * 第一步计算：计算每个源点的多于1的部分的所有节点的boundScope totalQEEntryMap-->各源点到每个节点实例的路径
		 */
		long SemipathStart = System.currentTimeMillis();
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
		SemipathTime += (System.currentTimeMillis() - SemipathStart);

		/*
		 * 第二步：最终的相交过程，按照关联度由大到小的顺序判断相交是否为空集
		 */
		List<AssociationTree> result = new ArrayList<AssociationTree>();
		// The result list above and this set are kept across all checks; the method returns as
		// soon as result is non-empty, so every check before that starts with an empty result.
		Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();
		TimeCounter tc = new TimeCounter();

		ArrayList<Integer> finalCommonIds = new ArrayList<Integer>();
		// Counts, per instance id, how many entity maps contain it; e.g. an id in the maps of a, b
		// and d gets 3.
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
				}
				else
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

		// If no id is shared by two entities, there is no subset of two or more to test.
		if (max <= 1)
			return null;

		int[] levelCommonids = new int[queryEntities.length + 1]; // 记录每一层的instance数量
		for (Integer id : commonIdAmountMap.keySet())
		{
			// Only ids shared by the most entities are tried first, so a hit among them is the
			// largest subset possible.
			if (commonIdAmountMap.get(id) == max)
			{
				finalCommonIds.add(id);
			}
		}
		levelCommonids[queryEntities.length] = finalCommonIds.size(); // 设置prune层所有的instance数量

		HashMap<Integer, int[]> finalQEList = new HashMap<Integer, int[]>(); // 记录每个继承自父亲的id集合
		int commonid;
		for (Integer instanceId : finalCommonIds)
		{
			commonid = instanceId.intValue();
			int[] finalQEntities = new int[max];
			int index = 0;
			List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>(max);
			// Exactly max maps hold this id, so taking entities in query order fills
			// finalQEntities completely, with node lists in matching order.
			for (int i = 0; i < queryEntities.length; i++)
			{
				HashMap<Integer, ArrayList<Node>> eqMapi = totalQEEntryMap.get(i);
				if (eqMapi.containsKey(commonid))
				{
					finalQEntities[index++] = queryEntities[i];
					currentCommonIdQENodes.add(eqMapi.get(commonid));
				}
			}
			try
			{
				long CombineStart = System.currentTimeMillis();
				CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy, currentCommonIdQENodes, delta, finalQEntities);
				CombineTime += (System.currentTimeMillis() - CombineStart);
				CombineCount++;
				if (result.size() > 0)
				{
					// Returning at the first hit is enough, since no larger subset exists than one
					// at the top count.
					return finalQEntities;
				}
				else
				{
					finalQEList.put(commonid, finalQEntities); // 父亲结果不存在，记录父亲继承下来的id集合以备后备
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				System.exit(2);
			}
		}
		levelCommonids[queryEntities.length] = 0; // 父亲剪枝结果是空集，所以prune层没有可行的instance

		int size;
		for (Map.Entry<Integer, int[]> entry : finalQEList.entrySet())
		{
			size = entry.getValue().length;
			levelCommonids[size]++;
		}

		// At max 2 the level just tested is the lowest, and pairs have no smaller selections that
		// are tested, so the search is over.
		if (max == 2) // 表示只有两个源点有相同，父亲是空集
			return null;

		/*
		 * 从max-1向下逐层判断，先检查父亲集合的各个子组合，再检查该层的共同节点，找到非空结果即返回
		 */
		ArrayList<Integer> commonIds;
		// Each pass k first splits every failed subset kept so far into k-sized selections, then
		// tests ids shared by exactly k entities; those that fail are added to finalQEList and get
		// split on the next pass. E.g. a failed id shared by a, b, c, d at max 4 gives four
		// 3-selections at k 3 and six pairs at k 2.
		for (int k = max - 1; k >= 2; k--)
		{
			// 继承父相等id集合
			for (Integer instanceId : finalQEList.keySet())
			{
				// Stored subsets all come from levels above k, so each has more than k entities
				// and combine always produces selections.
				int[] parentEntity = finalQEList.get(instanceId);
				combinations = new ArrayList<int[]>();
				int[] tmp = new int[k];
				// recursive combine all possible combinations,result store in List<int[]> combinations
				combine(parentEntity, 0, 0, k, tmp);
				for (int z = 0; z < combinations.size(); z++)
				{
					int[] sonEntity = combinations.get(z);
					int[] finalQEntities = new int[k];
					int index = 0;
					List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>(k);
					// Walking queryEntities keeps finalQEntities and the node lists for this id in
					// query order.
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
						long CombineStartB = System.currentTimeMillis();
						CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy, currentCommonIdQENodes, delta, finalQEntities);
						CombineTime += (System.currentTimeMillis() - CombineStartB);
						if (result.size() > 0)
						{
							return finalQEntities;
						}
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
						System.exit(2);
					}
				}

			}

			// Ids whose count is exactly k have not been tested before this pass.
			commonIds = new ArrayList<Integer>();
			for (Integer id : commonIdAmountMap.keySet())
			{
				if (commonIdAmountMap.get(id) == k)
				{
					commonIds.add(id);
				}
			}

			for (Integer instanceId : commonIds)
			{
				int[] finalQEntities = new int[k];
				int index = 0;
				List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>(k);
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
					long CombineStartC = System.currentTimeMillis();
					CombinationUtil.CombinateAndGenerateResult(finder.associationLimit, tc, result, canonicalCodeSet, strategy, currentCommonIdQENodes, delta, finalQEntities);
					CombineTime += (System.currentTimeMillis() - CombineStartC);
					if (result.size() > 0)
					{
						return finalQEntities;
					}
					else
					{
						finalQEList.put(instanceId, finalQEntities); // 父亲结果不存在，记录父亲继承下来的id集合以备后备
					}
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					System.exit(2);
				}
			}
		}
		// Reached only when no subset of two or more entities yielded a tree.
		return null;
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

	// collect all the possible combinations s[index...n]+tmp[0...k-1]
	private static void combine(int[] source, int srcIndex, int pos, int remaining, int[] tmp)
	{
		// Recursively fills tmp from later indices of source and appends a copy once all slots are
		// set; the bound leaves enough elements for the open slots, e.g. [a,b,c] with remaining 2
		// gives [a,b], [a,c], [b,c].
		for (int j = srcIndex; j <= source.length - remaining; j++)
		{
			tmp[pos] = source[j];
			if (remaining == 1)
			{/* tmp[0...k-1] is one combination, output */
				int[] tmp2 = new int[tmp.length];
				System.arraycopy(tmp, 0, tmp2, 0, tmp.length);
				combinations.add(tmp2);
			}
			else
			{
				// Moved for the recursive call and restored after it, so the next j at this depth
				// reuses the same slot.
				remaining--;
				pos++;
				combine(source, j + 1, pos, remaining, tmp);
				remaining++;
				pos--;
			}
		}
	}

}

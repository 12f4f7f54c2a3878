package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.PairBean;
import name.fenvotia.beans.TimeCounter;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

/**
 * Finds association trees among query entities: semi-paths per query entity by the pruning
 * strategy, the ids that every entity reaches, then one path per entity combined into trees.
 */
public class CompatibleAssociationFinder {

	public static int thingId;
	public AlgLoggerBean recorder = new AlgLoggerBean();
	/** the search stops once it holds this many associations */
	public int associationLimit = 1000000;
	private PruningStrategy runingStrategy = PruningStrategy.PRN_1;

	public void setRuningStrategy(PruningStrategy runingStrategy) {
		this.runingStrategy = runingStrategy;
	}

	public void resetRecorder() {
		recorder = new AlgLoggerBean();
	}

	/** runAlgScalable with a fresh recorder */
	public List<AssociationTree> runAlg(AssociationNode.NodeConstructStrategy strategy, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int... queryEntities) {
		resetRecorder();
		return runAlgScalable(strategy, graphAgent, oracleAgent, delta, queryEntities);
	}

	/**
	 * The recorder is kept: this run's ids, counts and times replace the former ones, while the
	 * edge and oracle counters go on adding up until resetRecorder.
	 */
	public List<AssociationTree> runAlgScalable(AssociationNode.NodeConstructStrategy strategy, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int... queryEntities) {
		recorder.runingStrategy = runingStrategy;
		recorder.delta = delta;
		recorder.queryEntityNumber = queryEntities.length;
		recorder.queryEntityIDs = "";
		for (int queryEntityID : queryEntities) {
			recorder.queryEntityIDs += queryEntityID + ",";
		}
		recorder.queryPathesNumber = "";
		long startTime = System.currentTimeMillis();

		List<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer, ArrayList<Node>>>();
		for (int queryEntity : queryEntities) {
			HashMap<Integer, ArrayList<Node>> queryEntityNodeMap;
			if (runingStrategy.equals(PruningStrategy.PRN)) {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			} else if (runingStrategy.equals(PruningStrategy.PRN_1)) {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN_1(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			} else {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapBSC(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			}
			totalQEEntryMap.add(queryEntityNodeMap);
		}
		long semipathEnd = System.currentTimeMillis();
		recorder.semipathCombinationTime = semipathEnd - startTime;

		Set<Integer> commonIds = null;
		for (HashMap<Integer, ArrayList<Node>> queryEntityNodeMap : totalQEEntryMap) {
			recorder.queryPathesNumber += queryEntityNodeMap.size() + ",";
			if (commonIds == null)
				commonIds = new HashSet<Integer>(queryEntityNodeMap.keySet());
			else
				commonIds.retainAll(queryEntityNodeMap.keySet());
		}
		long commonIdEnd = System.currentTimeMillis();
		recorder.findCommonIdTime = commonIdEnd - semipathEnd;

		List<AssociationTree> result = new ArrayList<AssociationTree>();
		Set<List<Integer>> canonicalCodeSet = new HashSet<List<Integer>>();
		TimeCounter tc = new TimeCounter();
		if (commonIds != null) {
			for (Integer commonId : commonIds) {
				if (result.size() >= associationLimit)
					break;
				List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>();
				for (HashMap<Integer, ArrayList<Node>> queryEntityNodeMap : totalQEEntryMap) {
					currentCommonIdQENodes.add(queryEntityNodeMap.get(commonId));
				}
				CombinationUtil.CombinateAndGenerateResult(associationLimit, tc, result, canonicalCodeSet, strategy,
						currentCommonIdQENodes, delta, queryEntities);
			}
		}
		long end = System.currentTimeMillis();
		recorder.combineTreeTime = end - commonIdEnd;
		recorder.checkingTime = tc.checkTime / 1000000;
		recorder.constructTime = tc.constructTime / 1000000;
		recorder.runingTime = end - startTime;
		recorder.validAssociationNumber = result.size();
		recorder.surpassLimit = result.size() >= associationLimit;
		return result;
	}

	/**
	 * Prime based: every typed code of every tree, coded again as a tree, with the trees that give
	 * it; the patterns of at least tau trees.
	 */
	public List<PairBean> advancedFrequentAssociationPatternPrimeMap(Iterator<AssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, List<Integer> queryEntities, RelationChecker checker) {
		long start = System.currentTimeMillis();
		HashMap<List<Integer>, List<AssociationTree>> patternMap = new HashMap<List<Integer>, List<AssociationTree>>();
		while (iterator.hasNext()) {
			minePatterns(iterator.next(), patternMap, map, queryEntities, checker);
		}
		long mined = System.currentTimeMillis();
		List<PairBean> result = new ArrayList<PairBean>();
		addFrequentPatterns(result, patternMap, tau);
		recorder.subgroupCountingTime = 0;
		recorder.partitionMiningTime = mined - start;
		recorder.frequenceCheckingTime = System.currentTimeMillis() - mined;
		return result;
	}

	/**
	 * Feature based: the trees grouped by their query entities and relations (sorted); groups of
	 * fewer than tau trees are dropped, the others mined as by the prime map.
	 */
	public List<PairBean> advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey(Iterator<AssociationTree> iterator,
			int tau, Map<Integer, ArrayList<Integer>> map, List<Integer> queryEntities, RelationChecker checker) {
		return categoryAndFilterMining(iterator, tau, map, queryEntities, checker, true);
	}

	/**
	 * Skeleton based: the trees grouped by their code with every id but the query entities and
	 * relations written as 0; groups of fewer than tau trees are dropped, the others mined as by
	 * the prime map.
	 */
	public List<PairBean> advancedFrequentAssociationPatternCategoryAndFilterMap(Iterator<AssociationTree> iterator,
			int tau, Map<Integer, ArrayList<Integer>> map, List<Integer> queryEntities, RelationChecker checker) {
		return categoryAndFilterMining(iterator, tau, map, queryEntities, checker, false);
	}

	/**
	 * All trees of a pattern share its key (typing leaves the query entities and relations as they
	 * are), so a group of fewer than tau trees holds no frequent pattern.
	 */
	private List<PairBean> categoryAndFilterMining(Iterator<AssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, List<Integer> queryEntities, RelationChecker checker, boolean featureKey) {
		long start = System.currentTimeMillis();
		HashMap<List<Integer>, List<AssociationTree>> subgroupMap = new HashMap<List<Integer>, List<AssociationTree>>();
		while (iterator.hasNext()) {
			AssociationTree tree = iterator.next();
			List<Integer> key = new ArrayList<Integer>();
			for (Integer s : tree.getCanonicalCode()) {
				boolean kept = AssociationNode.$.equals(s) || queryEntities.contains(s) || checker.isIdRelation(s);
				if (featureKey) {
					if (kept && !AssociationNode.$.equals(s))
						key.add(s);
				} else {
					key.add(kept ? s : 0);
				}
			}
			if (featureKey) {
				Collections.sort(key);
				key.add(tree.getCanonicalCode().size());
			} else {
				key = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(key)).getCanonicalCode();
			}
			List<AssociationTree> subgroup = subgroupMap.get(key);
			if (subgroup == null) {
				subgroup = new ArrayList<AssociationTree>();
				subgroupMap.put(key, subgroup);
			}
			subgroup.add(tree);
		}
		long counted = System.currentTimeMillis();
		List<List<AssociationTree>> frequentSubgroups = new ArrayList<List<AssociationTree>>();
		for (List<AssociationTree> subgroup : subgroupMap.values()) {
			if (subgroup.size() >= tau)
				frequentSubgroups.add(subgroup);
		}
		long checked = System.currentTimeMillis();
		List<PairBean> result = new ArrayList<PairBean>();
		for (List<AssociationTree> subgroup : frequentSubgroups) {
			HashMap<List<Integer>, List<AssociationTree>> patternMap = new HashMap<List<Integer>, List<AssociationTree>>();
			for (AssociationTree tree : subgroup) {
				minePatterns(tree, patternMap, map, queryEntities, checker);
			}
			addFrequentPatterns(result, patternMap, tau);
		}
		recorder.subgroupCountingTime = counted - start;
		recorder.frequenceCheckingTime = checked - counted;
		recorder.partitionMiningTime = System.currentTimeMillis() - checked;
		return result;
	}

	/** adds the tree to each pattern of its typed codes, once per pattern */
	private void minePatterns(AssociationTree tree, HashMap<List<Integer>, List<AssociationTree>> patternMap,
			Map<Integer, ArrayList<Integer>> map, List<Integer> queryEntities, RelationChecker checker) {
		List<List<Integer>> combinationResult = CombinationUtil.getCombinateResult(
				AssociationFinder.getInstanceTypeList(tree.getCanonicalCode(), map, queryEntities, checker, thingId));
		for (List<Integer> patterncode : combinationResult) {
			List<Integer> patternKey = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(patterncode))
					.getCanonicalCode();
			List<AssociationTree> trees = patternMap.get(patternKey);
			if (trees == null) {
				trees = new ArrayList<AssociationTree>();
				patternMap.put(patternKey, trees);
			}
			if (trees.isEmpty() || trees.get(trees.size() - 1) != tree)
				trees.add(tree);
		}
	}

	/** tau is inclusive */
	private static void addFrequentPatterns(List<PairBean> result, HashMap<List<Integer>, List<AssociationTree>> patternMap,
			int tau) {
		for (Map.Entry<List<Integer>, List<AssociationTree>> entry : patternMap.entrySet()) {
			if (entry.getValue().size() >= tau)
				result.add(new PairBean(entry.getKey(), entry.getValue()));
		}
	}
}

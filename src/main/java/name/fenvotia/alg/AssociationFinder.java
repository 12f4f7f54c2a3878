/*
 * Builds the associations that link a set of query entities within delta hops, and mines frequent
 * typed patterns from them. runAlg collects, per query entity, the nodes its semi-paths reach
 * keyed by id (through SemiPathInitializer under the chosen pruning strategy) and keeps the ids
 * that every entity reaches. It then combines their nodes, walks each node's father chain into an
 * undirected graph, and keeps the trees ValidAssociationTree accepts, one per canonical code. The
 * pattern miners replace each id of a tree's code that is neither a query entity nor a relation by
 * its types, and count the resulting codes against tau.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;

/**
 * Finds the valid associations among query entities by semi-paths (backup/AssociationFinder2 with
 * the alg types).
 */
public class AssociationFinder {

	/**
	 * Type written for an id that has no entry in the type map; it is static, so every instance
	 * shares it.
	 */
	public static int thingId;
	public AlgLoggerBean recorder = new AlgLoggerBean();
	/**
	 * Static, so it holds the grouping time of the latest frequentAssociationPatternV2 call made
	 * by any instance.
	 */
	public static long subgroupKeyTimeCostFinal = 0;
	private PruningStrategy runingStrategy = PruningStrategy.PRN_1;

	public void setRuningStrategy(PruningStrategy runingStrategy) {
		this.runingStrategy = runingStrategy;
	}

	public void resetRecorder() {
		recorder = new AlgLoggerBean();
	}

	/** A null oracle runs without pruning (BSC). */
	public Set<ValidAssociationTree> runAlg(GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int... queryEntities) {
		resetRecorder();
		// The local shadows the field, so a null oracle forces BSC for this run only and leaves
		// the configured strategy untouched.
		PruningStrategy runingStrategy = oracleAgent == null ? PruningStrategy.BSC : this.runingStrategy;
		recorder.runingStrategy = runingStrategy;
		recorder.delta = delta;
		recorder.queryEntityNumber = queryEntities.length;
		for (int queryEntityID : queryEntities) {
			recorder.queryEntityIDs += queryEntityID + ",";
		}
		Set<ValidAssociationTree> result = new HashSet<ValidAssociationTree>();
		List<List<Node>> allCombinationResult = new ArrayList<List<Node>>();
		ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer, ArrayList<Node>>>();
		HashMap<Integer, ArrayList<Node>> queryEntityNodeMap;
		long startTimeStub = System.currentTimeMillis();
		for (int queryEntity : queryEntities) {
			queryEntityNodeMap = new HashMap<Integer, ArrayList<Node>>();
			// One map per query entity, added in the order of queryEntities, so index i of
			// totalQEEntryMap belongs to entity i.
			if (runingStrategy.equals(PruningStrategy.PRN)) {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			} else if (runingStrategy.equals(PruningStrategy.PRN_1)) {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN_1(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			} else if (runingStrategy.equals(PruningStrategy.BSC)) {
				queryEntityNodeMap = SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapBSC(recorder, queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			} else {
				ExperimentMain1.log.info("Illegal Runing State setting");
				System.exit(3);
			}
			totalQEEntryMap.add(queryEntityNodeMap);
		}
		// Covers only the semi-path collection; combining and tree building are timed separately
		// below.
		recorder.semipathCombinationTime = System.currentTimeMillis() - startTimeStub;

		try {
			// A combination failure is stored through ExperimentMain1.persist with -2 as the
			// result, and then the process ends with status 2.
			allCombinationResult = FilteredCombinationResult(totalQEEntryMap);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			try {
				ExperimentMain1.persist(delta, queryEntities.length, ExperimentMain1.arrayToString(queryEntities), -2);
				System.out.println("Persisted Over! Exit now\n");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			System.exit(2);
		}

		long combineStart = System.currentTimeMillis();
		Set<String> canonicalCodeSet = new HashSet<String>();
		// Each combination becomes one candidate graph: every node contributes the path from
		// itself up its father chain to the sentinel whose id is -1.
		for (List<Node> resultInstance : allCombinationResult) {
			UndirectedGraph<Integer, IntegerEdge> graphX = new SimpleGraph<Integer, IntegerEdge>(IntegerEdge.class);
			for (Node indexNode : resultInstance) {
				if (!graphX.containsVertex(indexNode.id))
					graphX.addVertex(indexNode.id);
				Node nextNode = indexNode.father;
				while (nextNode.id != -1) {
					if (!graphX.containsVertex(indexNode.id))
						graphX.addVertex(indexNode.id);
					if (!graphX.containsVertex(nextNode.id))
						graphX.addVertex(nextNode.id);
					// A positive relation means the edge runs from the father to the node, so the
					// IntegerEdge keeps that direction with the label. Otherwise the ends are
					// swapped and the label is made positive, while the undirected graph links the
					// two vertices either way.
					if (indexNode.relation > 0) {
						graphX.addEdge(nextNode.id, indexNode.id, new IntegerEdge(nextNode.id, indexNode.id, indexNode.relation));
					} else {
						graphX.addEdge(nextNode.id, indexNode.id, new IntegerEdge(indexNode.id, nextNode.id, -indexNode.relation));
					}
					indexNode = nextNode;
					nextNode = nextNode.father;
				}
			}
			// Candidates for which newInstance returns null are skipped.
			ValidAssociationTree treeX = ValidAssociationTree.newInstance(graphX, delta, queryEntities);
			if (treeX != null) {
				// Different combinations can yield the same tree, so only the first tree of each
				// canonical code is kept.
				if (!canonicalCodeSet.contains(treeX.getCanonicalCode())) {
					canonicalCodeSet.add(treeX.getCanonicalCode());
					result.add(treeX);
				}
			}
		}
		recorder.combineTreeTime = System.currentTimeMillis() - combineStart;
		recorder.runingTime = System.currentTimeMillis() - startTimeStub;
		recorder.validAssociationNumber = result.size();
		return result;
	}

	/* Combines the nodes of the ids shared by all query entities */
	private List<List<Node>> FilteredCombinationResult(ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap)
			throws IllegalArgumentException {
		long start = System.currentTimeMillis();
		HashSet<Integer> finalCommonIds = null;
		// Intersects the key sets: entities reaching {5,7,9} and {7,9,11} leave {7,9}. The keys
		// are copied first, so retainAll never removes entries from an entity's map.
		for (HashMap<Integer, ArrayList<Node>> queryEntityEntryMap : totalQEEntryMap) {
			HashSet<Integer> idSetCopy = new HashSet<Integer>();
			for (Integer noId : queryEntityEntryMap.keySet()) {
				idSetCopy.add(noId);
			}
			// Records each entity's count of reachable ids, comma separated in query order.
			recorder.queryPathesNumber += idSetCopy.size() + ",";
			if (finalCommonIds == null)
				finalCommonIds = idSetCopy;
			else
				finalCommonIds.retainAll(idSetCopy);
		}
		recorder.findCommonIdTime = System.currentTimeMillis() - start;

		List<List<Node>> finalCombinationResult = new ArrayList<List<Node>>();
		// Every id in the intersection has a node list in each entity's map, gathered one per
		// entity in query order, and the combinations of these lists are appended.
		for (Integer instanceId : finalCommonIds) {
			List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>();
			for (HashMap<Integer, ArrayList<Node>> qeNodeMap : totalQEEntryMap) {
				currentCommonIdQENodes.add(qeNodeMap.get(instanceId));
			}
			try {
				List<List<Node>> currentCommonIdCombinationResult = CombinationUtil.getCombinateResult(currentCommonIdQENodes);
				finalCombinationResult.addAll(currentCommonIdCombinationResult);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return finalCombinationResult;
	}

	/**
	 * Counts every typed code of every tree (each combination of the types of its ids) and returns
	 * the codes counted at least tau times.
	 */
	public ArrayList<List<Integer>> frequentAssociationPattern(Iterator<ValidAssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, ArrayList<Integer> queryEntities, RelationChecker checker) {
		return countTypedCodes(iterator, tau, map, queryEntities, checker, false);
	}

	/**
	 * As frequentAssociationPattern, but each typed code is rebuilt into a tree and coded again, so
	 * typed variants that form the same pattern share one counter.
	 */
	public ArrayList<List<Integer>> frequentAssociationPatternPrime(Iterator<ValidAssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, ArrayList<Integer> queryEntities, RelationChecker checker) {
		return countTypedCodes(iterator, tau, map, queryEntities, checker, true);
	}

	private ArrayList<List<Integer>> countTypedCodes(Iterator<ValidAssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, ArrayList<Integer> queryEntities, RelationChecker checker,
			boolean recode) {
		// Keyed by the code list itself; List equality and hashing compare elements, so equal
		// codes from different trees meet in one counter.
		Map<List<Integer>, Integer> statasticMap = new HashMap<List<Integer>, Integer>();
		while (iterator.hasNext()) {
			ValidAssociationTree tree = iterator.next();
			List<Integer> canonicalCode = tree.getStartNodes().getCanonicalCode();
			List<List<Integer>> combinationResult = CombinationUtil
					.getCombinateResult(getInstanceTypeList(canonicalCode, map, queryEntities, checker, thingId));
			for (List<Integer> patterncode : combinationResult) {
				// constructViaCanonicalCode keeps the son order as written and getCanonicalCode
				// sorts it again, because typing can change the order that segmentOrder gives.
				if (recode)
					patterncode = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(patterncode))
							.getCanonicalCode();
				Integer presentTimes = statasticMap.get(patterncode);
				presentTimes = (presentTimes == null) ? 0 : presentTimes;
				statasticMap.put(patterncode, presentTimes + 1);
			}
		}
		ArrayList<List<Integer>> result = new ArrayList<List<Integer>>();
		for (Entry<List<Integer>, Integer> entry : statasticMap.entrySet()) {
			// tau is inclusive: a code counted exactly tau times is returned.
			if (entry.getValue() >= tau)
				result.add(entry.getKey());
		}
		return result;
	}

	/**
	 * Groups the trees by subgroup key, drops groups of fewer than tau trees, and mines each other
	 * group with frequentAssociationPatternPrime. The grouping time goes to subgroupKeyTimeCostFinal.
	 */
	public ArrayList<List<Integer>> frequentAssociationPatternV2(Iterator<ValidAssociationTree> iterator, int tau,
			Map<Integer, ArrayList<Integer>> map, ArrayList<Integer> queryEntities, RelationChecker checker) {
		HashMap<String, ArrayList<ValidAssociationTree>> subgroupMap = new HashMap<String, ArrayList<ValidAssociationTree>>();
		long timeStub1 = System.currentTimeMillis();
		while (iterator.hasNext()) {
			ValidAssociationTree vaTree = iterator.next();
			// Trees are grouped by the string key ValidAssociationTree gives; the put also stores
			// a list created on this pass.
			String subgroupKey = vaTree.getSubgroupKey();
			ArrayList<ValidAssociationTree> treeGroups = subgroupMap.get(subgroupKey);
			if (treeGroups == null)
				treeGroups = new ArrayList<ValidAssociationTree>();
			treeGroups.add(vaTree);
			subgroupMap.put(subgroupKey, treeGroups);
		}
		HashSet<String> possibleFrequentSubgroupKeys = new HashSet<String>();
		for (Entry<String, ArrayList<ValidAssociationTree>> entry : subgroupMap.entrySet()) {
			// Only group size is checked here; the patterns themselves are still counted against
			// tau inside each group.
			if (entry.getValue().size() >= tau)
				possibleFrequentSubgroupKeys.add(entry.getKey());
		}
		subgroupKeyTimeCostFinal = System.currentTimeMillis() - timeStub1;
		ArrayList<List<Integer>> finalResult = new ArrayList<List<Integer>>();
		for (String possibleFrequentSubgroupKey : possibleFrequentSubgroupKeys) {
			// Counts start afresh for each group, so a code is reported once for each group in
			// which it reaches tau.
			finalResult.addAll(frequentAssociationPatternPrime(subgroupMap.get(possibleFrequentSubgroupKey).iterator(),
					tau, map, queryEntities, checker));
		}
		return finalResult;
	}

	/**
	 * The alternatives of each token of a code: $, query entities and relations stand for
	 * themselves, any other id for its types, or for thingId when it has none.
	 */
	static List<List<Integer>> getInstanceTypeList(List<Integer> canonicalCode, Map<Integer, ArrayList<Integer>> map,
			List<Integer> queryEntities, RelationChecker checker, int thingId) {
		List<List<Integer>> instanceTypeList = new ArrayList<List<Integer>>();
		for (Integer s : canonicalCode) {
			List<Integer> types = new ArrayList<Integer>();
			// Tokens kept as they are: the $ marker, query entities, and ids the checker reports
			// as relations. queryEntities.contains is a linear scan per token.
			if (AssociationNode.$.equals(s) || queryEntities.contains(s) || checker.isIdRelation(s)) {
				types.add(s);
			} else {
				// An id may have several types, and each becomes one alternative at this position.
				List<Integer> typesFromMap = map.get(s);
				if (typesFromMap != null) {
					types.addAll(typesFromMap);
				} else {
					types.add(thingId);
				}
			}
			instanceTypeList.add(types);
		}
		return instanceTypeList;
	}
}

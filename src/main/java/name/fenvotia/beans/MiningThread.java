/*
 * Counts how often each generalised pattern code appears across a sequence of valid association
 * trees, and keeps the patterns that reach the threshold tau. When the thread runs, run() consumes
 * the tree iterator and stores the result, which getResultPattern returns. Read that result only
 * after the thread finishes, because until then it is an empty list. The setters replace inputs
 * and matter only when called before start.
 */
package name.fenvotia.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import name.fenvotia.alg.ValidAssociationNode;
import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.util.CombinationUtil;

public class MiningThread extends Thread {
	/**
	 * The iterator is consumed once, so running again finds no trees and produces an empty result.
	 */
	private Iterator<ValidAssociationTree> trees;

	private int tau;

	/**
	 * Gives, for a token, the alternative strings that may stand in its place in a pattern.
	 */
	private Map<String, ArrayList<String>> map;

	private ArrayList<Integer> queryEntities;

	public ArrayList<String> getResultPattern() {
		return resultPattern;
	}

	public void setTrees(Iterator<ValidAssociationTree> trees) {
		this.trees = trees;
	}

	public void setTau(int tau) {
		this.tau = tau;
	}

	public void setMap(Map<String, ArrayList<String>> map) {
		this.map = map;
	}

	public void setQueryEntities(ArrayList<Integer> queryEntities) {
		this.queryEntities = queryEntities;
	}

	private ArrayList<String> resultPattern = new ArrayList<String>();

	public MiningThread(Iterator<ValidAssociationTree> trees, int tau, Map<String, ArrayList<String>> map,
			ArrayList<Integer> queryEntities) {
		this.trees = trees;
		this.tau = tau;
		this.map = map;
		this.queryEntities = queryEntities;
	}

	@Override
	public void run() {
		resultPattern = frequentAssociationPattern(trees, tau, map, queryEntities);

	}

	public ArrayList<String> frequentAssociationPattern(Iterator<ValidAssociationTree> trees, int tau,
			Map<String, ArrayList<String>> map, ArrayList<Integer> queryEntities) {
		// Maps each pattern string to the number of times it occurs across all trees.
		Map<String, Integer> statasticMap = new HashMap<String, Integer>();
		while (trees.hasNext()) {
			ValidAssociationTree tree = trees.next();
			String treeShiftedCode = ValidAssociationNode.getSchemaMinimalCodeViaShifting(tree.getStartNodes());
			String[] canonicalCode = treeShiftedCode.split(" ");
			// 对每一个path，统计子频繁模式
			List<List<String>> instanceTypeList = new ArrayList<List<String>>();
			for (String s : canonicalCode) {
				List<String> types = new ArrayList<String>();
				// "$" markers and query entity IDs are never replaced. Any other token offers its
				// mapped alternatives followed by itself. Every token other than "$" must parse as
				// an integer.
				if (s.equals("$") || queryEntities.contains(Integer.valueOf(s))) {
					types.add(s);
				} else {
					List<String> typesFromMap = map.get(s);
					if (typesFromMap != null) {
						types.addAll(typesFromMap);
					}
					types.add(s);
				}
				instanceTypeList.add(types);
			}
			// For tokens "$ 5 9", where 5 is a query entity and 9 maps to [A], the lists are [$],
			// [5], [A, 9]. Each code list returned is joined with a trailing space, as in "$ 5 A
			// ".
			List<List<String>> combinationResult = CombinationUtil.getCombinateResult(instanceTypeList);
			for (List<String> patterncode : combinationResult) {
				StringBuffer mergedCodeSB = new StringBuffer();
				for (String abstractId : patterncode) {
					mergedCodeSB.append(abstractId + " ");
				}
				String mergedCodeS = mergedCodeSB.toString();
				Integer presentTimes = statasticMap.get(mergedCodeS);
				presentTimes = presentTimes == null ? 0 : presentTimes;
				presentTimes++;
				statasticMap.put(mergedCodeS, presentTimes);
			}
		}
		ArrayList<String> result = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : statasticMap.entrySet()) {
			// A tau of 0 or below keeps every pattern. The result order follows HashMap iteration
			// and is not specified.
			if (entry.getValue() >= tau)
				result.add(entry.getKey());
		}
		return result;
	}
}

/*
 * Checks that the pattern miners return typed patterns whose supports reach tau, and that miners
 * of the same finder agree with each other. patterns turns a miner's PairBean list into a map from
 * each pattern code to the canonical codes of its supporting trees, so results compare as plain
 * maps. allMiners runs three CompatibleAssociationFinder miners on the same trees. One test checks
 * hand-built trees against known answers. The other two run finders on the DBPedia2015-10 sample
 * and compare miners with each other over several tau values.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.PairBean;
import name.fenvotia.evaluation.FindingExperimentsArtificial;
import name.fenvotia.evaluation.PatternMining;

import org.junit.Test;

/**
 * The miners of both finders: typing, support (tau inclusive) and the partitions, which must not
 * lose patterns.
 */
public class PatternMiningTest {

	/**
	 * The end marker that closes each node in the canonical codes below. For example,
	 * A,10,2100011,-20,B,$,$,$ holds three nodes and so three markers.
	 */
	static final Integer $ = AssociationNode.$;
	/**
	 * A, B and C are the query entities in q. T1 and T2 are the types in the type map. THING is
	 * set as thingId below.
	 */
	static final int A = 2100001, B = 2100002, C = 2100003, T1 = 5357200, T2 = 5357400, THING = 5357014;

	/**
	 * Rebuilds a tree from its canonical code by constructing the root node first.
	 */
	static AssociationTree tree(Integer... code) {
		return AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(code));
	}

	/** pattern code -> codes of its trees */
	static Map<List<Integer>, Set<List<Integer>>> patterns(List<PairBean> beans) {
		Map<List<Integer>, Set<List<Integer>>> result = new HashMap<List<Integer>, Set<List<Integer>>>();
		for (PairBean bean : beans) {
			Set<List<Integer>> trees = new HashSet<List<Integer>>();
			for (AssociationTree tree : bean.getValue())
				trees.add(tree.getCanonicalCode());
			// A tree code listed twice in one bean would shrink the set below the list size and
			// fail here.
			assertEquals("one support per tree", bean.getValue().size(), trees.size());
			// put returns null only for a new key, so two beans carrying the same pattern fail the
			// test.
			assertEquals("one bean per pattern", null, result.put(bean.getKey(), trees));
		}
		return result;
	}

	/** the patterns of the prime map, feature key and skeleton miners */
	static List<Map<List<Integer>, Set<List<Integer>>>> allMiners(CompatibleAssociationFinder finder,
			List<AssociationTree> trees, int tau, Map<Integer, ArrayList<Integer>> types, List<Integer> q,
			RelationChecker checker) {
		// Each miner gets its own iterator from trees.iterator(), because an iterator can be
		// walked only once.
		List<Map<List<Integer>, Set<List<Integer>>>> result = new ArrayList<Map<List<Integer>, Set<List<Integer>>>>();
		result.add(patterns(finder.advancedFrequentAssociationPatternPrimeMap(trees.iterator(), tau, types, q, checker)));
		result.add(patterns(finder.advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey(trees.iterator(), tau,
				types, q, checker)));
		result.add(patterns(finder.advancedFrequentAssociationPatternCategoryAndFilterMap(trees.iterator(), tau, types, q,
				checker)));
		return result;
	}

	@Test
	public void handBuiltTreesGiveTheTypedPatternsOfTauTrees() {
		Map<Integer, ArrayList<Integer>> types = new HashMap<Integer, ArrayList<Integer>>();
		types.put(2100011, new ArrayList<Integer>(Arrays.asList(T1)));
		types.put(2100012, new ArrayList<Integer>(Arrays.asList(T1)));
		types.put(2100013, new ArrayList<Integer>(Arrays.asList(T1, T2)));
		types.put(2100018, new ArrayList<Integer>(Arrays.asList(T1)));
		types.put(2100017, new ArrayList<Integer>(Arrays.asList(T2)));
		// 2100011..2100018 stand for instances; 2100014 and 2100016 are untyped
		List<AssociationTree> trees = Arrays.asList(
				tree(A, 10, 2100011, -20, B, $, $, $), // t1
				tree(A, 10, 2100012, -20, B, $, $, $), // t2
				tree(A, 10, 2100013, -20, B, $, $, $), // t3: both types
				tree(A, 10, 2100014, -20, B, $, $, $), // t4: thing
				tree(A, 10, 2100016, -20, B, $, $, $), // t5: thing
				tree(A, 10, 2100011, 20, B, $, $, $), // t6: the other direction of 20
				tree(A, 10, 2100011, -20, B, $, $, 10, 2100017, -20, C, $, $, $), // t7
				tree(A, 10, 2100017, -20, C, $, $, 10, 2100018, -20, B, $, $, $)); // t8
		List<Integer> q = Arrays.asList(A, B, C);
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		// thingId is static, so this value holds for every finder in the JVM until it is set
		// again.
		CompatibleAssociationFinder.thingId = THING;
		RelationChecker checker = new DBPediaRelationChecker201510();

		Map<List<Integer>, Set<List<Integer>>> expected = new HashMap<List<Integer>, Set<List<Integer>>>();
		// t1, t2 and t3 share T1 at the middle node, giving support 3. t3's T2 pattern and t6's
		// reversed relation 20 each have support 1, so neither pattern appears at tau 2.
		expected.put(Arrays.asList(A, 10, T1, -20, B, $, $, $), codes(trees.get(0), trees.get(1), trees.get(2)));
		// The untyped t4 and t5 are typed as THING, giving support 2.
		expected.put(Arrays.asList(A, 10, THING, -20, B, $, $, $), codes(trees.get(3), trees.get(4)));
		// t8's code lists C's branch first (2100017 < 2100018); typed, both trees are one pattern
		expected.put(Arrays.asList(A, 10, T1, -20, B, $, $, 10, T2, -20, C, $, $, $), codes(trees.get(6), trees.get(7)));
		// tau is inclusive: at tau 2 the supports 3, 2 and 2 all pass, so all three patterns are
		// expected.
		for (Map<List<Integer>, Set<List<Integer>>> mined : allMiners(finder, trees, 2, types, q, checker))
			assertEquals(expected, mined);

		// At tau 3 only the T1 pattern, with support 3, still qualifies.
		expected.remove(Arrays.asList(A, 10, THING, -20, B, $, $, $));
		expected.remove(Arrays.asList(A, 10, T1, -20, B, $, $, 10, T2, -20, C, $, $, $));
		for (Map<List<Integer>, Set<List<Integer>>> mined : allMiners(finder, trees, 3, types, q, checker))
			assertEquals(expected, mined);

		// a tau above every support: no pattern
		for (Map<List<Integer>, Set<List<Integer>>> mined : allMiners(finder, trees, 4, types, q, checker))
			assertTrue(mined.isEmpty());
	}

	/**
	 * Canonical codes of the given trees, used as the expected support sets.
	 */
	static Set<List<Integer>> codes(AssociationTree... trees) {
		Set<List<Integer>> result = new HashSet<List<Integer>>();
		for (AssociationTree tree : trees)
			result.add(tree.getCanonicalCode());
		return result;
	}

	@Test
	public void theThreeAdvancedMinersAgreeOnTheSampleTrees() throws Exception {
		Configuration conf = Configuration.loadConf("DBPedia2015-10");
		Map<Integer, ArrayList<Integer>> types = PatternMining
				.getInstanceTypeMap(new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		// thingId is static, so this value holds for the miners run below as well.
		CompatibleAssociationFinder.thingId = conf.getThingId();
		int frequent = 0;
		// Query groups come from the test resources /DBPediaArtificialQuery1.txt to
		// /DBPediaArtificialQuery5.txt.
		for (int file = 1; file <= 5; file++) {
			InputStream in = getClass().getResourceAsStream("/DBPediaArtificialQuery" + file + ".txt");
			for (int[] group : FindingExperimentsArtificial.readingQueryGroup(in)) {
				List<Integer> q = new ArrayList<Integer>();
				for (int id : group)
					q.add(id);
				// Trees are found with no oracle agent and delta 4. The same tree list is then
				// mined at each tau.
				List<AssociationTree> trees = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,
						graphAgent, null, 4, group);
				for (int tau = 1; tau <= 7; tau++) {
					List<Map<List<Integer>, Set<List<Integer>>>> mined = allMiners(finder, trees, tau, types, q,
							conf.getRelationChecker());
					// The second and third miners must each return exactly the first miner's
					// patterns and supports.
					assertEquals(q + " tau " + tau, mined.get(0), mined.get(1));
					assertEquals(q + " tau " + tau, mined.get(0), mined.get(2));
					// Every support set must hold at least tau trees.
					for (Set<List<Integer>> support : mined.get(0).values())
						assertTrue(support.size() >= tau);
					// Patterns at tau 1 are not counted, so frequent > 0 shows that at least one
					// pattern has two or more trees.
					if (tau > 1)
						frequent += mined.get(0).size();
				}
			}
		}
		assertTrue(frequent > 0);
	}

	@Test
	public void partitionedMiningFindsThePrimePatterns() throws Exception {
		Configuration conf = Configuration.loadConf("DBPedia2015-10");
		Map<Integer, ArrayList<Integer>> types = PatternMining
				.getInstanceTypeMap(new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));
		AssociationFinder finder = new AssociationFinder();
		// This sets the static thingId of AssociationFinder, not the CompatibleAssociationFinder
		// field used in the other tests.
		AssociationFinder.thingId = conf.getThingId();
		for (int[] group : new int[][] { { 2400021, 2400024 }, { 2148444, 122660 }, { 2400021, 2148444, 2400025 } }) {
			ArrayList<Integer> q = new ArrayList<Integer>();
			for (int id : group)
				q.add(id);
			Set<ValidAssociationTree> trees = finder.runAlg(graphAgent, null, 4, group);
			for (int tau = 1; tau <= 4; tau++) {
				Set<List<Integer>> prime = new HashSet<List<Integer>>(
						finder.frequentAssociationPatternPrime(trees.iterator(), tau, types, q, conf.getRelationChecker()));
				ArrayList<List<Integer>> v2 = finder.frequentAssociationPatternV2(trees.iterator(), tau, types, q,
						conf.getRelationChecker());
				// Set equality plus equal sizes means the V2 list holds every prime pattern and no
				// duplicates.
				assertEquals(prime, new HashSet<List<Integer>>(v2));
				assertEquals(prime.size(), v2.size());
			}
		}
	}
}

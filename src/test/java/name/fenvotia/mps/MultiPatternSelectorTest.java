/*
 * Mines patterns with support threshold 1 from the BSC association trees of DBPedia2015-10 queries
 * and checks the two selectors of MultiPatternSelector on them. mined runs the finder and appends
 * the trees to the caller's list, whose size is the denominator of the supports. It also sorts the
 * patterns by key text, so ties are decided the same way on every run. One test covers the
 * overlap-aware selection with a distance bound, the other the selection by support alone.
 */
package name.fenvotia.mps;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.PairBean;
import name.fenvotia.evaluation.PatternMining;

import org.junit.Test;

/**
 * Selection among the patterns mined (tau 1) from the associations of DBPedia2015-10 queries.
 */
public class MultiPatternSelectorTest {
	private static final Integer $ = AssociationNode.$;

	/**
	 * Builds the graph from the ./DBPedia2015-10 files and searches with delta as the diameter and
	 * a null oracle agent. The trees go into the given list so a test can read how many there
	 * were.
	 */
	private static List<PairBean> mined(List<Integer> queryEntities, int delta, List<AssociationTree> trees)
			throws Exception {
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		// thingId is copied from Configuration onto the finder before the search runs.
		finder.thingId = Configuration.getInstance().getThingId();
		int[] q = new int[queryEntities.size()];
		for (int i = 0; i < q.length; i++)
			q[i] = queryEntities.get(i);
		trees.addAll(finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,
				new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10", true)), null, delta, q));
		// Mining iterates over the same list the caller holds, using the type map read from
		// typeInfos.txt and the relation checker from Configuration.
		List<PairBean> patterns = finder.advancedFrequentAssociationPatternPrimeMap(trees.iterator(), 1,
				PatternMining.getInstanceTypeMap(new FileInputStream("./DBPedia2015-10/typeInfos.txt")), queryEntities,
				Configuration.getInstance().getRelationChecker());
		// a fixed input order, which decides between patterns of equal priority
		Collections.sort(patterns, new Comparator<PairBean>() {
			public int compare(PairBean o1, PairBean o2) {
				return o1.getKey().toString().compareTo(o2.getKey().toString());
			}
		});
		return patterns;
	}

	@Test
	public void selectByConstraintSkipsOverlappingPatterns() throws Exception {
		Integer q1 = 858030, q2 = 1126469, country = 5357450, university = 5357650;
		List<Integer> queryEntities = Arrays.asList(q1, q2);
		List<AssociationTree> trees = new ArrayList<AssociationTree>();
		List<PairBean> patterns = mined(queryEntities, 2, trees);
		assertEquals(5, patterns.size());
		// the four Country patterns (nationality/birthPlace, birthPlace/deathPlace) are 1 apart when one
		// relation differs, 2 when both do; the University one is 2.264 from each
		List<PairBean> selected = MultiPatternSelector.selectByConstraint(queryEntities, patterns, 5, trees.size(), 1.5);
		// Keys in selection order: the University pattern first, then two Country patterns that
		// differ in both relations and so are 2 apart, above the 1.5 bound.
		List<List<Integer>> keys = new ArrayList<List<Integer>>();
		for (PairBean pb : selected)
			keys.add(pb.getKey());
		assertEquals(Arrays.asList(
				Arrays.asList(q1, 150, university, -150, q2, $, $, $),
				Arrays.asList(q1, 119, country, -119, q2, $, $, $),
				Arrays.asList(q1, 495, country, -443, q2, $, $, $)), keys);
		// support 1 of 5 trees over (overlaps + 1)
		assertEquals(0.2, selected.get(0).priority, 1e-9);
		// Support is 1 of 5 trees, so 0.2; the Country pattern picked second counts 2 overlaps,
		// giving 0.2 / (2 + 1).
		assertEquals(0.2 / 3, selected.get(1).priority, 1e-9);
	}

	@Test
	public void selectByConstraintIgnoreOverlopTakesTheLargestSupports() throws Exception {
		List<PairBean> patterns = mined(Arrays.asList(2100001, 2100002, 2100003), 4, new ArrayList<AssociationTree>());
		assertEquals(14, patterns.size());
		// Asking for 2 of the 14 patterns returns the two with the largest value lists, here of
		// sizes 3 and 2. Asking for 20 returns all 14, so the limit caps the result rather than
		// padding it.
		List<PairBean> selected = MultiPatternSelector.selectByConstraintIgnoreOverlop(patterns, 2);
		assertEquals(2, selected.size());
		assertEquals(3, selected.get(0).getValue().size());
		assertEquals(2, selected.get(1).getValue().size());
		assertEquals(14, MultiPatternSelector.selectByConstraintIgnoreOverlop(patterns, 20).size());
	}
}

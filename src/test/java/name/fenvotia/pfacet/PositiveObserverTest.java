/*
 * Runs PositiveObserver in its own JVM and checks each printed row against the number of
 * association trees that a BSC search with bound 4 finds for the same entity group. A second test
 * checks both predicate tests on a tree whose edges all carry one label.
 */
package name.fenvotia.pfacet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.DBPediaRelationChecker201510;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class PositiveObserverTest {

	@Test
	public void countsOverTheTreesOfEachGroup() throws Exception {
		List<String> out = OracleJobsTest.run("name.fenvotia.pfacet.PositiveObserver");
		// the two rows of association_number 1000000 (db/mining.sql)
		assertEquals(2, out.size());
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10"));
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		// The groups are listed in the order their rows are printed. Row i must use that group's
		// tree count as the denominator of both its counts.
		int[][] groups = { { 2400021, 2400024 }, { 2100001, 2100002, 2100003 } };
		for (int i = 0; i < 2; i++) {
			int trees = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, null, 4,
					groups[i]).size();
			// Each row has two fields of the form name:count/total, separated by two spaces. Both
			// totals must equal the tree count found here.
			assertTrue(out.get(i), out.get(i).matches(".+:\\d+/" + trees + "  .+:\\d+/" + trees));
		}
	}

	@Test
	public void aTreeOfOnePredicateIsIdenticalAndCoherent() {
		Integer $ = AssociationNode.$;
		AssociationTree tree = AssociationTree.newInstance(
				AssociationNode.constructViaCanonicalCode(Arrays.asList(9001, 443, 9002, 443, 9003, $, $, $)));
		DBPediaRelationChecker201510 checker = new DBPediaRelationChecker201510();
		assertTrue(PositiveObserver.isIdenticalPredicates(tree, checker));
		assertTrue(PositiveObserver.isPredicatesCoherent(tree, checker));
	}
}

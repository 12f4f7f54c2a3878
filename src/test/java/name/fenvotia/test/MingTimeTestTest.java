/*
 * Runs MingTimeTest in a fresh JVM, which must exit with code 1 after printing one line. That
 * line's logger bean is checked against an association count computed here by a BSC search over
 * the same three entities with bound 4.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;

import org.junit.Test;

public class MingTimeTestTest {

	@Test
	public void printsTheSearchRecorderAndExits() throws Exception {
		List<String> out = OracleJobsTest.run(new File("."), 1, "name.fenvotia.test.MingTimeTest");
		assertEquals(1, out.size());
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		int found = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,
				new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10")), null, 4, 4540364, 2995138, 871569).size();
		// The printed strategy is PRN_1 while the reference count comes from BSC, so the two
		// strategies must find the same number of associations.
		assertTrue(out.get(0), out.get(0).startsWith("AlgLoggerBean [runingStrategy=PRN_1, delta=4, queryEntityNumber=3, "
				+ "queryEntityIDs=4540364,2995138,871569,, validAssociationNumber=" + found + ","));
	}
}

/*
 * Runs the algbeta AssociationFinderAPIExamples main and checks its four output lines: the three
 * query ids, a count, and a time in milliseconds. The count must equal what a fresh
 * AssociationFinder finds for the first two ids within delta 4 on the same data.
 */
package name.fenvotia.algbeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class AssociationFinderAPIExamplesTest {

	@Test
	public void minesTheAssociationsOfIbmAndLenovo() throws Exception {
		List<String> out = OracleJobsTest.run("name.fenvotia.algbeta.AssociationFinderAPIExamples");
		assertEquals(4, out.size());
		assertEquals("2100001 2100002 2100003", out.get(0));
		int found = new AssociationFinder()
				.runAlg(new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10")), null, 4, 2100001, 2100002).size();
		assertEquals(String.valueOf(found), out.get(1));
		assertTrue(out.get(3), out.get(3).matches("\\d+ms"));
	}
}

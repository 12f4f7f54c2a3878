package name.fenvotia.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

/**
 * The example on the default data set, DBPedia2015-10 (database filled by db/setup.sh): it stops
 * with status 1 after the search.
 */
public class AssociationFinderAPIExamplesTest {

	@Test
	public void printsFiveAssociationsOfIbmLenovoAndIntel() throws Exception {
		List<String> out = OracleJobsTest.run(new File("."), 1, "name.fenvotia.apis.AssociationFinderAPIExamples");
		assertEquals("2100001 2100002 2100003", out.get(0));
		assertTrue(out.get(1).matches("Before finding memory\\d+M"));
		// PRN_1 finds no code that BSC misses: five codes of the first search follow
		for (int i = 2; i < 7; i++)
			assertTrue(out.get(i), out.get(i).matches("\\[2100001, .*, -2147483648\\]"));
		assertTrue(out.get(7).matches("time :\\d+ms"));
		assertTrue(out.get(8).startsWith("AlgLoggerBean [runingStrategy=PRN_1, delta=4, queryEntityNumber=3, "
				+ "queryEntityIDs=2100001,2100002,2100003,, validAssociationNumber=17,"));
		assertTrue(out.get(9).startsWith("AlgLoggerBean [runingStrategy=BSC,"));
		assertTrue(out.get(9).contains("validAssociationNumber=17,"));
		assertTrue(out.get(10).matches("After finding memory\\d+M"));
		assertEquals(11, out.size());
	}
}

/*
 * Runs the ExperimentMain3 main class on the DBPedia2015-10 data and checks its printed timing
 * table. checkTimings is static so that ExperimentMain3BetaTest can apply the same checks.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class ExperimentMain3Test {

	/** the experiment1 rows of delta 4 (db/mining.sql): one line of three median times per number */
	public static void checkTimings(List<String> out) {
		assertTrue(out.get(0), out.get(0).matches("size:\\d+"));
		assertEquals("end", out.get(out.size() - 1));
		String lines = String.join("\n", out);
		// (?s) lets .* span the joined lines. Each of the four numbers must start a whole line and
		// be followed by exactly three comma-separated decimals, such as 11,0.52,0.48,0.61.
		for (int associationNumber : new int[] { 5, 11, 17, 23 })
			assertTrue(lines, lines.matches("(?s).*\n" + associationNumber + "(,\\d+\\.\\d+){3}\n.*"));
	}

	@Test
	public void printsTheMiningTimesPerAssociationNumber() throws Exception {
		checkTimings(OracleJobsTest.run("name.fenvotia.alg.ExperimentMain3", "./DBPedia2015-10"));
	}
}

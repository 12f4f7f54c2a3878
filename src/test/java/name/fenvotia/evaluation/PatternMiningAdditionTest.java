/*
 * Runs PatternMiningAddition twice into one temporary output prefix and checks the CSV it appends
 * to. The first run adds a row for association number 185 followed by seven decimals. The second
 * run appends to the same prefix.csv, so the file must then have two rows, the new one for 191
 * starting with 0.0. prefix_error.csv must stay empty, and the temporary files are removed at the
 * end.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class PatternMiningAdditionTest {

	@Test
	public void appendsTheMedianTimesOfTheListedAssociationNumbers() throws Exception {
		File dir = Files.createTempDirectory("patternmining").toFile();
		String prefix = new File(dir, "out").getPath();
		// the findingexperiment_artificial row labelled 185 (db/mining.sql)
		List<String> out = OracleJobsTest.run("name.fenvotia.evaluation.PatternMiningAddition", "DBPedia2015-10", "2",
				prefix, "AT", "0");
		// The last printed line is the association number of the row that was processed.
		assertEquals("185", out.get(out.size() - 1));
		List<String> rows = Files.readAllLines(new File(prefix + ".csv").toPath());
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("185(,\\d+\\.\\d+){7}"));
		// the `findingexperiment_11-21_copy` row labelled 191; above tau 10 the prime map is not timed
		OracleJobsTest.run("name.fenvotia.evaluation.PatternMiningAddition", "DBPedia2015-10", "11", prefix, "RD", "0");
		rows = Files.readAllLines(new File(prefix + ".csv").toPath());
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).matches("191,0\\.0(,\\d+\\.\\d+){6}"));
		assertEquals(0, new File(prefix + "_error.csv").length());
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}

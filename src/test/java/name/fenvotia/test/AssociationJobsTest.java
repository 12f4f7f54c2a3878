/*
 * Runs each association-search main and compares its output with fixed text, with
 * regular-expression shapes, or with a count the test computes using the same finder. A main runs
 * either in-process through MainOutput or in a fresh JVM through OracleJobsTest.run. Jobs that
 * read a hard-coded folder name run from a temporary directory. That directory holds a symbolic
 * link of that name to the sample data, and both are removed afterwards.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.oracle.DefaultOracleBuilder;

import org.junit.Test;

/**
 * The association search mains of this package, on their toy graphs or on the DBPedia2015-10 sample
 * (database filled by db/setup.sh).
 */
public class AssociationJobsTest {

	/**
	 * The decimal text of Integer.MIN_VALUE, as it appears in the printed codes.
	 */
	private static final String $ = "-2147483648";

	@Test
	public void bscprn1TestFindsThePath() throws Exception {
		String out = MainOutput.of(() -> BSCPRN1Test.main(new String[0]));
		assertEquals("1\n[1, 10, 2, 10, 3, 10, 4, 10, 5, " + $ + ", " + $ + ", " + $ + ", " + $ + ", " + $ + "]\n", out);
	}

	@Test
	public void semiPathGetterTestFindsBothPathsWithEveryStrategy() throws Exception {
		String[] out = MainOutput.of(() -> SemiPathGetterTest.main(new String[0])).split("\n");
		// The first three of the four lines are the logger beans of the PRN, PRN_1 and BSC
		// strategies. Each strategy must find two associations, and BSC must also make no oracle
		// queries.
		assertEquals(4, out.length);
		assertTrue(out[0].startsWith("AlgLoggerBean [runingStrategy=PRN, delta=4, queryEntityNumber=2, queryEntityIDs=1,6,, validAssociationNumber=2,"));
		assertTrue(out[1].contains("runingStrategy=PRN_1,") && out[1].contains("validAssociationNumber=2,"));
		assertTrue(out[2].contains("runingStrategy=BSC,") && out[2].contains("validAssociationNumber=2,")
				&& out[2].contains("oracleQueryTime=0,"));
	}

	@Test
	public void validAssociationTestPrintsTheCode() throws Exception {
		assertEquals("1 11 2 12 3 -13 4 $ 14 5 $ $ $ $\n", MainOutput.of(() -> ValidAssociationTest.main(new String[0])));
	}

	@Test
	public void codeParaphraserNamesEveryId() throws Exception {
		String out = MainOutput.of(() -> CodeParaphraser.main(new String[0]));
		assertTrue(out.contains("858030 <http://dbpedia.org/resource/François_Mitterrand>\n"));
		assertTrue(out.contains("495 <http://dbpedia.org/ontology/nationality>\n"));
		assertTrue(out.contains("443 <http://dbpedia.org/ontology/deathPlace>\n"));
		assertEquals(false, out.contains("null"));
	}

	@Test
	public void testXFindsTenTriples() throws Exception {
		// TestX takes the data folder as its argument. Each of its ten lines is three ids followed
		// by a positive size.
		List<String> out = OracleJobsTest.run("name.fenvotia.test.TestX", "./DBPedia2015-10");
		assertEquals(10, out.size());
		for (String line : out)
			assertTrue(line, line.matches("\\d+ \\d+ \\d+ size:[1-9]\\d*"));
	}

	@Test
	public void pruningTestRunsOnItsFolder() throws Exception {
		// the Windows folder name is a plain file name on Linux
		Path cwd = Files.createTempDirectory("pruning");
		Path folder = cwd.resolve("C:\\Users\\exampleuser\\Desktop\\LinkedDBM");
		// The link lets the job's folder name resolve to the sample data without copying it.
		Files.createSymbolicLink(folder, Paths.get("DBPedia2015-10").toAbsolutePath());
		try {
			// PruningTest must exit with 0 and print nothing but blank lines, because run drops
			// empty lines.
			assertEquals(0, OracleJobsTest.run(cwd.toFile(), 0, "name.fenvotia.test.PruningTest").size());
		} finally {
			Files.delete(folder);
			Files.delete(cwd);
		}
		// its query, as it runs it
		assertEquals(2, new AssociationFinder().runAlg(new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10", true)),
				new MemoryOracleAgent(DefaultOracleBuilder.build("./DBPedia2015-10")), 3, 830158, 709881, 915738).size());
	}

	@Test
	public void performceTestFindsTheSameWithAndWithoutOracle() throws Exception {
		List<String> out = OracleJobsTest.run(new File("."), 0, "name.fenvotia.test.PerformceTest");
		assertEquals(41, out.size());
		for (int i = 0; i < 10; i++) {
			String sizes = out.get(2 + 4 * i);
			assertTrue(sizes, sizes.matches("size1: ([1-9]\\d*)  size2:\\1"));
		}
	}
}

package name.fenvotia.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

/**
 * The command line on the DBPedia2015-10 sample (database filled by db/setup.sh).
 */
public class AssociationFinder2Test {

	static final String MAIN = "name.fenvotia.backup.AssociationFinder2";

	@Test
	public void printsThePatternsOfTheAssociations() throws Exception {
		List<String> out = OracleJobsTest.run(MAIN, "./DBPedia2015-10", "4", "1", "830158", "709881", "792248");
		assertTrue(out.contains("INFO: Running over.ValidAssociation size is 1"));
		// the relations of this data set lie outside DBPediaRelationChecker's range: they are typed as thing
		assertEquals("[830158 4338777 5357700 4338777 5357450 4338777 792248 $ $ 4338777 709881 $ $ $]",
				out.get(out.size() - 1));

		out = OracleJobsTest.run(MAIN, "./DBPedia2015-10", "6", "1", "122660", "2490007");
		assertTrue(out.contains("INFO: Running over.ValidAssociation size is 0"));
		assertEquals("[]", out.get(out.size() - 1));
	}

	@Test
	public void tooFewArgumentsGiveTheUsage() throws Exception {
		List<String> out = OracleJobsTest.run(new File("."), 1, MAIN, "./DBPedia2015-10", "4", "1");
		assertEquals("The program accepts at least 4 argument to run.", out.get(0));
	}
}

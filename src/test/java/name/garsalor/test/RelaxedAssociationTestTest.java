package name.garsalor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

/**
 * RelaxedAssociationTest on the default data set, DBPedia2015-10 (database filled by db/setup.sh).
 */
public class RelaxedAssociationTestTest {

	@Test
	public void printsTheTriplesOfFiveAssociations() throws Exception {
		List<String> out = OracleJobsTest.run("name.garsalor.test.RelaxedAssociationTest");
		assertTrue(out.get(out.size() - 1).matches("time :[1-9]\\d*ms"));
		int triples = 0;
		for (String line : out.subList(0, out.size() - 1)) {
			assertTrue(line, line.matches("<\\S+> <http://dbpedia.org/ontology/\\S+> <\\S+>"));
			triples++;
		}
		// five trees of three or four edges
		assertTrue(triples >= 15 && triples <= 20);
		assertEquals(true, out.toString().contains("<http://dbpedia.org/resource/Steve_Jobs>"));
	}
}

/*
 * Runs PredicateSet.main, captures what it prints, and checks for twelve lines, one class listed
 * with its count, and no listed property URI.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PredicateSetTest {

	@Test
	public void printsTheClassesOfTheDictionary() throws Exception {
		String out = MainOutput.of(() -> PredicateSet.main(new String[0]));
		assertEquals(12, out.trim().split("\n").length);
		assertTrue(out.contains("<http://dbpedia.org/ontology/Person>  5357309\n"));
		assertTrue(!out.contains("<http://dbpedia.org/ontology/party>"));
	}
}

/*
 * Runs DBTester in-process and expects one trimmed line: the sample entity's URI followed by its
 * info columns, in the exact spacing shown.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBTesterTest {

	@Test
	public void printsTheEntityInfoColumnsByPosition() throws Exception {
		String n = "Highlands-Baywood_Park,_California";
		assertEquals("<http://dbpedia.org/resource/" + n + "> http://en.wikipedia.org/wiki/" + n
				+ "  http://commons.wikimedia.org/wiki/Special:FilePath/" + n
				+ ".jpg Sample entity Highlands-Baywood Park, California.",
				MainOutput.of(() -> DBTester.main(new String[0])).trim());
	}
}

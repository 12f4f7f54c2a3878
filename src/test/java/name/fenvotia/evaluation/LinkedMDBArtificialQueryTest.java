package name.fenvotia.evaluation;

import org.junit.Test;

public class LinkedMDBArtificialQueryTest {

	@Test
	public void cutsTheGroupsOfQueryPairsCsv() throws Exception {
		// The URIs of src/QueryPairs.csv as ids (the Nanook line has only 3 and is dropped), looked
		// up in DbUtils' default database.
		DBPediaArtificialQueryTest.checkCuts("src/main/resources/LinkedMDBArtificialQueryPairs.txt",
				"src/LinkedMDBArtificialQuery", () -> LinkedMDBArtificialQuery.main(new String[0]));
	}
}

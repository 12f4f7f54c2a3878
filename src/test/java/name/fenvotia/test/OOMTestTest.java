/*
 * Calls OOMTest.continueJobFrom directly on two query files with PRN, bound 4 and start 0, over a
 * graph built from the database. It expects exactly one header line per file. DbUtils.url is
 * switched to the default database and restored in finally.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class OOMTestTest {

	@Test
	public void printsProgressOnlyPerHundredGroups() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try {
			final MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
			final DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
			// Both agents are built outside the capture, so anything printed while they load stays
			// out of the checked text.
			String out = MainOutput.of(() -> OOMTest.continueJobFrom(
					new String[] { "/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt" }, PruningStrategy.PRN,
					4, 0, graphAgent, oracleAgent));
			// three groups a file: no progress count (it once printed 0 for every group)
			assertEquals("FileName:/DBPediaArtificialQuery1.txt diameter:4\nFileName:/DBPediaArtificialQuery2.txt diameter:4\n",
					out.replace("\r\n", "\n"));
		} finally {
			DbUtils.url = url;
		}
	}
}

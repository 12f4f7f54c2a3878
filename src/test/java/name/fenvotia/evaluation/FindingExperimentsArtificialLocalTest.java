/*
 * Drives FindingExperimentsArtificialLocal over two artificial query files, resuming at query
 * index 1, and checks through the exception_record table which groups it recorded. The oracle
 * agents are not passed to continueJobFromIndex, so the test sets the class's two static agents
 * first: one in memory, one database-backed. DbUtils.url is switched to a local database and
 * restored in finally. Rows are counted before and after, so a processed group must gain exactly
 * one row and the skipped one none.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class FindingExperimentsArtificialLocalTest {

	@Test
	public void recordsBothOraclesResumingInTheFirstFileOnly() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try {
			// Both static agents must be assigned before continueJobFromIndex runs, since the call
			// itself receives only the graph agent and the finder.
			FindingExperimentsArtificialLocal.memOracleAgent = new MemoryOracleAgent(
					DefaultOracleBuilder.build("./DBPedia2015-10"));
			FindingExperimentsArtificialLocal.dbOracleAgent = new DatabaseOracleAgent();
			// The group keys as stored in query_entities here: a bracketed list separated by comma
			// and space, not the trailing-comma form used by findingexperiment_artificial.
			String[] groups = { "[73121, 1753095]", "[2400021, 2400024]", "[73121, 5004685, 2200011]" };
			int[] before = new int[3];
			for (int i = 0; i < 3; i++) {
				before[i] = count(groups[i]);
			}
			CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
			finder.setRuningStrategy(PruningStrategy.PRN);
			FindingExperimentsArtificialLocal.continueJobFromIndex(
					new String[] { "/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt" }, 4, 0, 1,
					new MemoryGraphAgent(GraphBuilder.buildFromDataBase()), finder);
			// query index 1 skips the first group of the first file, not of the second
			assertEquals(before[0], count(groups[0]));
			assertEquals(before[1] + 1, count(groups[1]));
			assertEquals(before[2] + 1, count(groups[2]));
		} finally {
			DbUtils.url = url;
		}
	}

	/**
	 * Counts the exception_record rows for one group and fails if either timing or either GC count
	 * is negative; zero values are accepted.
	 */
	private static int count(String queryEntities) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement("SELECT `db_total_time`,`db_gc_number`,`mem_total_time`,"
						+ "`mem_gc_number` FROM `exception_record` WHERE `query_entities`=?")) {
			pstmt.setString(1, queryEntities);
			ResultSet rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				assertTrue(rs.getLong(1) >= 0 && rs.getLong(2) >= 0 && rs.getLong(3) >= 0 && rs.getLong(4) >= 0);
				count++;
			}
			return count;
		}
	}
}

/*
 * Runs the distance-call counting experiment on one query file against a local MySQL database. It
 * checks that exactly one row is added for each of strategies 0 and 1 for the group 792248,709881
 * at diameter 4. The static DbUtils.url is swapped before any connection is opened and restored in
 * finally, so later users of DbUtils see the previous URL again. count is called before and after
 * the run, so rows left by earlier runs don't affect the result.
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
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class DistanceCallCountingExperimentTest {

	@Test
	public void storesTheOracleCallsOfPrnAndPrn1() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try {
			// Counts taken before the run, so the assertions measure only the rows this run adds,
			// whatever the table already held.
			int[] before = { count(0), count(1) };
			DistanceCallCountingExperiment.continueJobFrom(new String[] { "/DBPedia2015-10_queryPairs2.txt" }, 4, 0,
					new MemoryGraphAgent(GraphBuilder.buildFromDataBase()), new DatabaseOracleAgent(),
					new CompatibleAssociationFinder());
			// one row per strategy for every group of the file
			assertEquals(before[0] + 1, count(0));
			assertEquals(before[1] + 1, count(1));
		} finally {
			DbUtils.url = url;
		}
	}

	/**
	 * Counts the rows for the fixed group under one strategy: diameter 4, two query entities, and
	 * ids stored as "792248,709881," with a trailing comma. It fails the test if any row stored a
	 * distance_call of zero or less. try-with-resources closes the statement and the connection.
	 */
	private static int count(int strategy) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement("SELECT `distance_call` FROM `distance_counting_experiment` "
						+ "WHERE `diameter`=? AND `query_entity_number`=? AND `runing_strategy`=? AND `query_entities`=?")) {
			pstmt.setInt(1, 4);
			pstmt.setInt(2, 2);
			pstmt.setInt(3, strategy);
			pstmt.setString(4, "792248,709881,");
			ResultSet rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				// at least the distance between the two query entities
				assertTrue(rs.getLong(1) > 0);
				count++;
			}
			return count;
		}
	}
}

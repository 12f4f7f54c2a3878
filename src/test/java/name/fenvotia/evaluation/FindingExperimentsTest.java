/*
 * Runs FindingExperiments.continueJobFrom with PRN at diameter 4 over one query file. It checks
 * that one findingexperiment row is stored for each of two three-entity groups, with association
 * number 8 for one and 0 for the other. Counts are taken before and after, so previously stored
 * rows don't matter. DbUtils.url is set for the run and restored in finally.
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
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class FindingExperimentsTest {

	@Test
	public void storesTheMedianRunOfEachGroup() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		try {
			// Counted before the job; the count afterwards must be exactly one higher.
			int leonardo = count("830158,709881,915738,", 8);
			int atlantis = count("2500001,2500002,122660,", 0);
			FindingExperiments.continueJobFrom(new String[] { "/DBPedia2015-10_queryPairs3.txt" }, PruningStrategy.PRN, 4,
					0, new MemoryGraphAgent(GraphBuilder.buildFromDataBase()), new DatabaseOracleAgent());
			// Leonardo, Michelangelo, Raphael: each meets the others at Florence and at the
			// Renaissance; 2 stars and 6 paths of 4 hops. Atlantis lies apart.
			assertEquals(leonardo + 1, count("830158,709881,915738,", 8));
			assertEquals(atlantis + 1, count("2500001,2500002,122660,", 0));
		} finally {
			DbUtils.url = url;
		}
	}

	/**
	 * Matches on strategy "PRN", three query entities, diameter 4 and the given association
	 * number; any matching row with a negative total_runing_time fails the test.
	 */
	private static int count(String queryEntities, int associationNumber) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement("SELECT `total_runing_time` FROM `findingexperiment` "
						+ "WHERE `query_entities`=? AND `runing_stratege`=? AND `query_entity_number`=? AND `diameter`=? AND `association_number`=?")) {
			pstmt.setString(1, queryEntities);
			pstmt.setString(2, "PRN");
			pstmt.setInt(3, 3);
			pstmt.setInt(4, 4);
			pstmt.setInt(5, associationNumber);
			ResultSet rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				assertTrue(rs.getLong(1) >= 0);
				count++;
			}
			return count;
		}
	}
}

package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Logger;

import org.junit.Test;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class ExperimentMain2Test {

	public interface Experiment {
		void run(MemoryGraphAgent graphAgent, DatabaseOracleAgent oracleAgent, int delta, int queryEntityNumber)
				throws Exception;
	}

	@Test
	public void timesTheQueriesOfExperimentOne() throws Exception {
		ExperimentMain2.log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
		// The Beatles, Lennon and McCartney within 4 hops, the delta of the rows db/mining.sql seeds:
		// 25 trees (BSC's count)
		assertTimesTheStoredQuery(ExperimentMain2::run, 4, 25);
	}

	/** fewer experiment1 rows than 1000, as when ExperimentMain1 stopped early: no zero-filled query */
	@Test
	public void timesOnlyTheStoredQueries() throws Exception {
		ExperimentMain2.log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try {
			delete(3);
			ExperimentMain1.persist(3, 3, "810223,73121,1753095,", -1);
			ExperimentMain2.run(new MemoryGraphAgent(GraphBuilder.buildFromDataBase()), new DatabaseOracleAgent(), 3, 3);
			try (Connection conn = DbUtils.newInstance().getConnectin();
					PreparedStatement pstmt = conn.prepareStatement(
							"SELECT `query_entity_ids` FROM `experiment2` WHERE `delta`=3 AND `query_entity_number`=3")) {
				ResultSet rs = pstmt.executeQuery();
				assertTrue(rs.next());
				assertEquals("810223,73121,1753095,", rs.getString(1));
				assertFalse(rs.next());
			}
		} finally {
			delete(3);
			DbUtils.url = url;
		}
	}

	/**
	 * Stores the 1000 experiment1 rows that ExperimentMain1 writes for this delta and three entities
	 * (the Beatles query, then absent ids), beside any seeded rows, runs the experiment on them and
	 * checks the experiment2 rows: the stored query with its association number, and the rest.
	 */
	public static void assertTimesTheStoredQuery(Experiment experiment, int delta, int associations)
			throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try {
			delete(delta);
			ExperimentMain1.persist(delta, 3, "810223,73121,1753095,", -1);
			for (int i = 1; i < 1000; i++)
				ExperimentMain1.persist(delta, 3, "0,0,0,", -1);
			experiment.run(new MemoryGraphAgent(GraphBuilder.buildFromDataBase()), new DatabaseOracleAgent(), delta, 3);
			int rows = 0;
			int found = 0;
			try (Connection conn = DbUtils.newInstance().getConnectin();
					PreparedStatement pstmt = conn.prepareStatement(
							"SELECT `query_entity_ids`,`association_number`,`np_runing_time`,`pp_runing_time`,`fp_runing_time` FROM `experiment2` WHERE `delta`=? AND `query_entity_number`=?")) {
				pstmt.setInt(1, delta);
				pstmt.setInt(2, 3);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					if (rs.getString(1).equals("810223,73121,1753095,")) {
						assertEquals(associations, rs.getInt(2));
						found++;
					} else {
						assertEquals("0,0,0,", rs.getString(1));
					}
					assertTrue(rs.getLong(3) >= 0 && rs.getLong(4) >= 0 && rs.getLong(5) >= 0);
					rows++;
				}
			}
			assertEquals(1, found);
			assertEquals(1000, rows);
		} finally {
			delete(delta);
			DbUtils.url = url;
		}
	}

	/** this test's experiment1 rows (association number -1) and the experiment2 rows */
	private static void delete(int delta) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			for (String sql : new String[] {
					"DELETE FROM `experiment1` WHERE `association_number`=-1 AND `delta`=? AND `query_entity_number`=?",
					"DELETE FROM `experiment2` WHERE `delta`=? AND `query_entity_number`=?" }) {
				PreparedStatement pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, delta);
				pstmt.setInt(2, 3);
				pstmt.executeUpdate();
				pstmt.close();
			}
		}
	}
}

/*
 * Runs the first experiment for delta 7 and two query entities and checks the experiment1 rows it
 * stores: a thousand, each with two comma-terminated ids, fp_edge_number no larger than
 * np_edge_number and one path count per entity.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Logger;

import org.junit.Test;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class ExperimentMain1Test {

	@Test
	public void storesThousandCheckedRowsPerQuerySize() throws Exception {
		// The shared url is saved here and restored in finally, so later tests keep their
		// database.
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		ExperimentMain1.log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
		try {
			// Clearing these rows before the run drops any left by an earlier run, which would
			// break the count of 1000.
			delete();
			ExperimentMain1.run(new MemoryGraphAgent(GraphBuilder.buildFromDataBase()),
					new MemoryOracleAgent(DefaultOracleBuilder.build("./DBPedia2015-10")), 7, 2);
			int rows = 0;
			try (Connection conn = DbUtils.newInstance().getConnectin();
					PreparedStatement pstmt = conn.prepareStatement(
							"SELECT `query_entity_ids`,`np_edge_number`,`fp_edge_number`,`np_query_entity_path_number` FROM `experiment1` WHERE `delta`=? AND `query_entity_number`=?")) {
				pstmt.setInt(1, 7);
				pstmt.setInt(2, 2);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					rows++;
					assertTrue(rs.getString(1), rs.getString(1).matches("\\d+,\\d+,"));
					// rows whose PRN run walks more edges than BSC are printed, not stored
					assertTrue(rs.getInt(3) <= rs.getInt(2));
					assertEquals(2, rs.getString(4).split(",").length);
				}
			}
			assertEquals(1000, rows);
		} finally {
			delete();
			DbUtils.url = url;
		}
	}

	/**
	 * Removes only rows with delta 7 and two query entities, the ones this test writes.
	 */
	private static void delete() throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn
						.prepareStatement("DELETE FROM `experiment1` WHERE `delta`=? AND `query_entity_number`=?")) {
			pstmt.setInt(1, 7);
			pstmt.setInt(2, 2);
			pstmt.executeUpdate();
		}
	}
}

/*
 * Fills the experiment1 table with rows keyed by delta 8 and 5 query entities. It reads them back
 * through Experiment1StatasticTest.getPersistedBean and checks the averages the statistics methods
 * compute. Every row has the same edge numbers, path lists and oracle counts, so those averages
 * equal the row values; only association_number varies. Both tests point DbUtils.url at the
 * default database, delete the keyed rows before and after, and restore the url in finally.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

import name.fenvotia.beans.ExperimentPersistBean;
import name.fenvotia.db.DbUtils;
import name.fenvotia.test.Experiment1StatasticTest.AlgRunningType;

public class Experiment1StatasticTestTest {

	@Test
	public void averagesTheColumnsOfThousandRows() throws Throwable {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			delete(conn);
			int[] associations = new int[1000];
			for (int i = 0; i < associations.length; i++) {
				// The values alternate 0 and 10 over 1000 rows, so their mean is 5.
				associations[i] = i % 2 * 10;
			}
			insert(conn, associations);
			try {
				ExperimentPersistBean[] beans = Experiment1StatasticTest.getPersistedBean(8, 5);
				assertEquals(5.0, Experiment1StatasticTest.avgAssociationNumber(beans), 1e-9);
				assertEquals(40.0, Experiment1StatasticTest.numberOfArcTraversal(beans, AlgRunningType.NP), 1e-9);
				assertEquals(30.0, Experiment1StatasticTest.numberOfArcTraversal(beans, AlgRunningType.PP), 1e-9);
				assertEquals(20.0, Experiment1StatasticTest.numberOfArcTraversal(beans, AlgRunningType.FP), 1e-9);
				// Path averages 7, 5 and 2 are the sums of the stored lists '3,4,', '2,3,' and
				// '1,1,'.
				assertEquals(7.0, Experiment1StatasticTest.numberOfPathFound(beans, AlgRunningType.NP), 1e-9);
				assertEquals(5.0, Experiment1StatasticTest.numberOfPathFound(beans, AlgRunningType.PP), 1e-9);
				assertEquals(2.0, Experiment1StatasticTest.numberOfPathFound(beans, AlgRunningType.FP), 1e-9);
				// NP stores no oracle count and so averages 0, while PP and FP read the stored 6
				// and 8.
				assertEquals(0.0, Experiment1StatasticTest.numberOfDistCall(beans, AlgRunningType.NP), 1e-9);
				assertEquals(6.0, Experiment1StatasticTest.numberOfDistCall(beans, AlgRunningType.PP), 1e-9);
				assertEquals(8.0, Experiment1StatasticTest.numberOfDistCall(beans, AlgRunningType.FP), 1e-9);
			} finally {
				delete(conn);
			}
		} finally {
			DbUtils.url = url;
		}
	}

	@Test
	public void averagesOverTheRowsReadWhenFewerThanThousand() throws Throwable {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			delete(conn);
			// With only two rows, 4 and 6, the mean of 5 shows the divisor is the number of rows
			// read, not 1000; dividing by 1000 would give 0.01.
			insert(conn, 4, 6);
			try {
				ExperimentPersistBean[] beans = Experiment1StatasticTest.getPersistedBean(8, 5);
				assertEquals(5.0, Experiment1StatasticTest.avgAssociationNumber(beans), 1e-9);
				assertEquals(40.0, Experiment1StatasticTest.numberOfArcTraversal(beans, AlgRunningType.NP), 1e-9);
				assertEquals(7.0, Experiment1StatasticTest.numberOfPathFound(beans, AlgRunningType.NP), 1e-9);
			} finally {
				delete(conn);
			}
		} finally {
			DbUtils.url = url;
		}
	}

	private static void insert(Connection conn, int... associationNumbers) throws Exception {
		// Every column except association_number is a literal, so one prepared statement is
		// batched once per given value.
		PreparedStatement pstmt = conn.prepareStatement("INSERT INTO `experiment1`(`delta`,`query_entity_number`,"
				+ "`query_entity_ids`,`association_number`,`np_edge_number`,`np_query_entity_path_number`,"
				+ "`pp_edge_number`,`pp_query_entity_path_number`,`pp_oracle_query_number`,`fp_edge_number`,"
				+ "`fp_query_entity_path_number`,`fp_oracle_query_number`) VALUES(8,5,'1,2,3,4,5,',?,40,'3,4,',30,'2,3,',6,20,'1,1,',8)");
		for (int associations : associationNumbers) {
			pstmt.setInt(1, associations);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	private static void delete(Connection conn) throws Exception {
		// Removes every row with delta 8 and 5 query entities, including rows left by an earlier
		// failed run.
		PreparedStatement pstmt = conn
				.prepareStatement("DELETE FROM `experiment1` WHERE `delta`=? AND `query_entity_number`=?");
		pstmt.setInt(1, 8);
		pstmt.setInt(2, 5);
		pstmt.executeUpdate();
		pstmt.close();
	}
}

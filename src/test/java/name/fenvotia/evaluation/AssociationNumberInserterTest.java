/*
 * Inserts two rows tagged exper-test into findingexperiment with the count -1. It runs
 * AssociationNumberInserter over a query-pairs file with BSC and 4, which matches the rows'
 * diameter, and checks that both rows got their counts. The tag lets the finally block delete only
 * these rows.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class AssociationNumberInserterTest {

	@Test
	public void updatesTheAssociationNumberOfStoredRows() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			String[] groups = { "830158,709881,915738,", "2500001,2500002,122660," };
			for (String group : groups) {
				PreparedStatement pstmt = conn.prepareStatement("INSERT INTO `findingexperiment`(`query_entities`,"
						+ "`runing_stratege`,`query_entity_number`,`diameter`,`association_number`) VALUES(?,?,?,?,?)");
				pstmt.setString(1, group);
				pstmt.setString(2, "exper-test");
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 4);
				// -1 stands for no count yet, so an update to 0 is still visible.
				pstmt.setInt(5, -1);
				pstmt.executeUpdate();
				pstmt.close();
			}
			try {
				AssociationNumberInserter.continueJobFrom(new String[] { "/DBPedia2015-10_queryPairs3.txt" },
						PruningStrategy.BSC, 4, 0, new MemoryGraphAgent(GraphBuilder.buildFromDataBase()),
						new DatabaseOracleAgent());
				PreparedStatement pstmt = conn.prepareStatement("SELECT `query_entities`,`association_number` FROM "
						+ "`findingexperiment` WHERE `runing_stratege`=? ORDER BY `query_entities`");
				pstmt.setString(1, "exper-test");
				ResultSet rs = pstmt.executeQuery();
				rs.next();
				assertEquals("2500001,2500002,122660,", rs.getString(1));
				// This group has no association within the diameter, so its count becomes 0.
				assertEquals(0, rs.getInt(2));
				rs.next();
				// see FindingExperimentsTest
				assertEquals("830158,709881,915738,", rs.getString(1));
				assertEquals(8, rs.getInt(2));
				pstmt.close();
			} finally {
				// The cleanup runs even if the inserter or an assertion fails.
				PreparedStatement pstmt = conn.prepareStatement("DELETE FROM `findingexperiment` WHERE `runing_stratege`=?");
				pstmt.setString(1, "exper-test");
				pstmt.executeUpdate();
				pstmt.close();
			}
		} finally {
			// The static url is restored for later tests.
			DbUtils.url = url;
		}
	}
}

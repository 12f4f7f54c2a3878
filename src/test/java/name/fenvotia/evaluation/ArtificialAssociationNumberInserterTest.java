/*
 * Points DbUtils at the extended DBPedia database and counts the associations of three query
 * groups with fresh finders at delta 3. It then clears the stored counts and lets
 * ArtificialAssociationNumberInserter refill them. Finally it checks that the stored rows equal
 * the fresh counts.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class ArtificialAssociationNumberInserterTest {

	@Test
	public void fillsTheSeededRowsOfEachGroup() throws Exception {
		String url = DbUtils.url;
		// DbUtils.url is static, so it is restored in the finally block.
		DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			// The graph is read from the database, while the oracle is built from the
			// DBPedia2015-10 files.
			MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
			MemoryOracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build("./DBPedia2015-10"));
			// the groups of /DBPediaArtificialQuery2.txt, counted by fresh finders
			Map<String, Integer> expected = new HashMap<String, Integer>();
			for (int[] group : new int[][] { { 73121, 5004685, 2200011 }, { 2400021, 2148444, 2400025 },
					{ 2400016, 2400013, 2400014 } }) {
				// The key follows the query_entities format, with each id followed by a comma, for
				// example 73121,5004685,2200011,.
				expected.put(group[0] + "," + group[1] + "," + group[2] + ",", new CompatibleAssociationFinder()
						.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, 3, group)
						.size());
			}
			// Clearing the counts of three-entity rows with diameter 3 or more forces the inserter
			// to recompute them.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE `findingexperiment_artificial_database_oracle` "
					+ "SET `association_number`=NULL WHERE `query_entity_number`=? AND `diameter`>=?");
			pstmt.setInt(1, 3);
			pstmt.setInt(2, 3);
			pstmt.executeUpdate();
			pstmt.close();
			ArtificialAssociationNumberInserter.continueJobFrom(new String[] { "/DBPediaArtificialQuery2.txt" }, 3, 0,
					graphAgent, oracleAgent, new CompatibleAssociationFinder());
			pstmt = conn.prepareStatement("SELECT `query_entities`,`association_number` FROM "
					+ "`findingexperiment_artificial_database_oracle` WHERE `query_entity_number`=? AND `diameter`=?");
			pstmt.setInt(1, 3);
			pstmt.setInt(2, 3);
			// getInt gives 0 for NULL, so a row the inserter left unfilled shows as 0 and fails
			// unless its true count is 0.
			ResultSet rs = pstmt.executeQuery();
			Map<String, Integer> stored = new HashMap<String, Integer>();
			while (rs.next()) {
				stored.put(rs.getString(1), rs.getInt(2));
			}
			pstmt.close();
			// Map equality also requires that exactly these three groups are stored for three
			// entities at diameter 3.
			assertEquals(expected, stored);
		} finally {
			DbUtils.url = url;
		}
	}
}

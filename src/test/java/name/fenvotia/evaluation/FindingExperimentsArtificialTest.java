/*
 * Checks FindingExperimentsArtificial.continueJobFromIndex on two artificial query files. With
 * start index 1, the first group of the first file gets no new row while the other two groups get
 * one each. A fresh PRN run of runAlgScalable on the group 73121, 5004685, 2200011 gives the
 * association count that its new row must carry. The same graph and oracle agents serve both the
 * reference run and the job. DbUtils.url is switched for the duration and restored in finally.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class FindingExperimentsArtificialTest {

	@Test
	public void resumesInsideTheFirstFileOnly() throws Exception {
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		try {
			MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
			MemoryOracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build("./DBPedia2015-10"));
			CompatibleAssociationFinder check = new CompatibleAssociationFinder();
			check.setRuningStrategy(PruningStrategy.PRN);
			// Reference run with the same strategy, diameter 4 and agents as the job; only the
			// size of the returned list is kept, as the expected association_number.
			int found = check.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, 4,
					73121, 5004685, 2200011).size();
			String[] groups = { "73121,1753095,", "2400021,2400024,", "73121,5004685,2200011," };
			int[] before = new int[3];
			for (int i = 0; i < 3; i++) {
				before[i] = count(groups[i]);
			}
			// Taken before the job, so the last assertion checks that the job's new row, not an
			// older one, carries this association number.
			int beforeFound = count(groups[2], found);
			CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
			finder.setRuningStrategy(PruningStrategy.PRN);
			FindingExperimentsArtificial.continueJobFromIndex(
					new String[] { "/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt" }, 4, 0, 1, graphAgent,
					oracleAgent, finder);
			// query index 1 skips the first group of the first file, not of the second
			assertEquals(before[0], count(groups[0]));
			assertEquals(before[1] + 1, count(groups[1]));
			assertEquals(before[2] + 1, count(groups[2]));
			// with the association number of a fresh PRN run
			assertEquals(beforeFound + 1, count(groups[2], found));
		} finally {
			DbUtils.url = url;
		}
	}

	/**
	 * associationNumber -1 makes the "?<0" condition true, so this count ignores
	 * association_number.
	 */
	private static int count(String queryEntities) throws Exception {
		return count(queryEntities, -1);
	}

	/**
	 * Counts the PRN rows at diameter 4 stored under the class's oracleLocation for one group. The
	 * same value is bound to parameters 5 and 6, so a negative number matches any
	 * association_number and a non-negative one matches exactly. COUNT(*) always yields one row,
	 * which is why rs.next() is not checked.
	 */
	private static int count(String queryEntities, int associationNumber) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(*) FROM `findingexperiment_artificial` WHERE "
						+ "`query_entities`=? AND `running_strategy`=? AND `diameter`=? AND `oracle_location`=? AND (?<0 OR `association_number`=?)")) {
			pstmt.setString(1, queryEntities);
			pstmt.setString(2, "PRN");
			pstmt.setInt(3, 4);
			pstmt.setString(4, FindingExperimentsArtificial.oracleLocation);
			pstmt.setInt(5, associationNumber);
			pstmt.setInt(6, associationNumber);
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}
}

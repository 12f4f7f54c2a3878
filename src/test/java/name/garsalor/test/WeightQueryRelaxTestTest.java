/*
 * Runs WeightQueryRelaxTest.runData with the OPT strategy at diameter 4 on the NewsIR queries,
 * then reads the OPT rows back. It requires one row per query line, each either noassociation with
 * count 0 or an answer that fits its query line.
 */
package name.garsalor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;

import name.fenvotia.db.DbUtils;

public class WeightQueryRelaxTestTest {

	/**
	 * Only OPT rows go, so rows of other strategies in the table are kept.
	 */
	static void deleteOptRows() throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement("delete from queryrelax_NewsIR where relax_strategy=?")) {
			pstmt.setString(1, "OPT");
			pstmt.executeUpdate();
		}
	}

	@Test
	public void savesOneRowPerQueryWithARelaxedQueryThatKeepsTheThemesAndAssociates() throws Exception {
		String url = DbUtils.url;
		// the main writes BSCF and EXPF rows: OPT rows are this test's own
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		try {
			// Must run before runData and check, which both read the static agents it sets.
			RelaxAnswers.load();
			String[] files = { "/qrel/NewsIRQuery5.txt" };
			List<String> lines = RelaxAnswers.lines(files[0]);
			deleteOptRows();
			WeightQueryRelaxTest.runData(files, 4, 0, 0, RelaxAnswers.graphAgent, RelaxAnswers.oracleAgent, "OPT", true);
			int rows = 0, nulls = 0;
			try (Connection conn = DbUtils.newInstance().getConnectin();
					PreparedStatement pstmt = conn.prepareStatement("select query_entities, diameter, association_entity_number,"
							+ " association_entities, result_salience from queryrelax_NewsIR where relax_strategy=?")) {
				pstmt.setString(1, "OPT");
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					rows++;
					String line = null;
					// Matching uses ordered List.equals, so ids must come in the same order; the
					// last matching line wins.
					for (String l : lines)
						if (RelaxAnswers.ids(l).equals(RelaxAnswers.ids(rs.getString(1))))
							line = l;
					assertNotNull(rs.getString(1), line);
					assertEquals(4, rs.getInt(2));
					if (rs.getString(4).equals("noassociation")) {
						assertEquals(0, rs.getInt(3));
						nulls++;
						continue;
					}
					List<Integer> answer = RelaxAnswers.ids(rs.getString(4));
					// The stored count must equal the number of ids in association_entities.
					assertEquals(answer.size(), rs.getInt(3));
					RelaxAnswers.check(line, true, 4, answer);
				}
			}
			// One row per query line, so no query is skipped or stored twice.
			assertEquals(lines.size(), rows);
			// lines 4 to 6: far, disconnected or unassociable theme entities
			assertEquals(3, nulls);
		} finally {
			deleteOptRows();
			DbUtils.url = url;
		}
	}
}

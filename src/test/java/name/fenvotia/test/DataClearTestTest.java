/*
 * Runs DataClearTest against the default database and checks that rdf:type triples from
 * full_form_association end up in instance_type. The first test runs the main twice and checks the
 * second run's output and the stored row. The second test inserts a duplicated triple, runs the
 * main, and requires a single copy, deleting the rows from both tables afterwards.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import name.fenvotia.db.DbUtils;

public class DataClearTestTest {

	@Test
	public void copiesMissingTypeTriplesIntoInstanceType() throws Exception {
		// The first run does the copying; only the second run's output is captured, and its
		// printed count must be 0.
		DataClearTest.main(new String[0]);
		String out = MainOutput.of(() -> DataClearTest.main(new String[0]));
		assertTrue(out.contains("待插入条数:0"));
		try (Connection conn = DbUtils.newInstance().getConnectin(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `instance_type` WHERE `instance`="
						+ "'<http://dbpedia.org/resource/IBM>' AND `class`='<http://dbpedia.org/ontology/Organisation>'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void copiesARepeatedTripleOnce() throws Exception {
		String where = " WHERE `subject`='<http://dbpedia.org/resource/Repeated>'";
		try (Connection conn = DbUtils.newInstance().getConnectin(); Statement st = conn.createStatement()) {
			// Two identical rows are inserted in one statement, so the copy step must not store
			// the triple twice.
			st.executeUpdate("INSERT INTO `full_form_association` VALUES ('<http://dbpedia.org/resource/Repeated>',"
					+ "'<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>','<http://dbpedia.org/ontology/Place>'),"
					+ "('<http://dbpedia.org/resource/Repeated>','<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>',"
					+ "'<http://dbpedia.org/ontology/Place>')");
			try {
				DataClearTest.main(new String[0]);
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `instance_type`" + where.replace("subject", "instance"));
				rs.next();
				assertEquals(1, rs.getInt(1));
			} finally {
				// Cleanup runs in finally, so the sample rows are removed from both tables even
				// when the count check fails, and a rerun starts from the same state.
				st.executeUpdate("DELETE FROM `full_form_association`" + where);
				st.executeUpdate("DELETE FROM `instance_type`" + where.replace("subject", "instance"));
			}
		}
	}
}

/*
 * Empties the graph table, runs GraphImporter, and compares the stored (source, target, category)
 * triples with the lines of DBPedia2015-10/graph.txt. Both lists are sorted, so row order is
 * ignored but duplicates still count. GraphBuilder.buildFromDataBase must then give one edge per
 * line.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class GraphImporterTest {

	@Test
	public void importsGraphFileIntoGraphTable() throws Exception {
		List<String> expected = new ArrayList<String>(Files.readAllLines(Paths.get("DBPedia2015-10/graph.txt")));
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DbUtils.newInstance().getConnectin(); Statement st = conn.createStatement()) {
			// TRUNCATE comes first so the table holds only what this import writes; the imported
			// rows stay in place after the test.
			st.executeUpdate("TRUNCATE `graph`");
			GraphImporter.main(new String[0]);
			try (ResultSet rs = st.executeQuery("SELECT `source_id`,`target_id`,`edge_cate_id` FROM `graph`")) {
				while (rs.next()) {
					rows.add(rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
				}
			}
		}
		Collections.sort(expected);
		Collections.sort(rows);
		assertEquals(expected, rows);
		assertEquals(expected.size(), GraphBuilder.buildFromDataBase().edgeSet().size());
	}
}

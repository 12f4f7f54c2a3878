/*
 * Runs one SELECT on entity_info for a single URI through a DbUtils connection and prints four
 * columns of each matching row.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import name.fenvotia.db.DbUtils;

public class DBTester { // UnitTest connection

	public static void main(String[] args) throws Exception {
		Connection con = DbUtils.newInstance().getConnectin();

		String query = "SELECT * FROM `entity_info` where `uri`='<http://dbpedia.org/resource/Highlands-Baywood_Park,_California>';";
		PreparedStatement pstmt = con.prepareStatement(query);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			// Columns are read by position from SELECT *, so the printed fields depend on the
			// table's column order: 1, 4, 2, 3 here.
			String uri = rs.getString(1);
			String wikipage = rs.getString(4);
			String image = rs.getString(2);
			String comments = rs.getString(3);
			System.out.println(uri + " " + wikipage + "  " + image + " "
					+ comments);
		}
		rs.close();
		pstmt.close();
		con.close();

	}
}

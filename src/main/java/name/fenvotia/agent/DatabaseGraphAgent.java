/*
 * Reads the neighbours of a vertex from the `graph` table with two parameterised queries on a
 * connection opened for this call, turning each row into a {neighbour, signed category} pair.
 */
package name.fenvotia.agent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.db.DbUtils;

/**
 * Answers from the `graph` table of DbUtils' database, one connection per call: out-edges
 * first, then in-edges.
 */
public class DatabaseGraphAgent extends AbstractGraphAgent {

	@Override
	public List<int[]> getNeighborInfo(int v) {
		List<int[]> result = new ArrayList<int[]>();
		try {
			Connection conn = DbUtils.newInstance().getConnectin();
			PreparedStatement pstmt = conn.prepareStatement(
					"SELECT `target_id`,`edge_cate_id` FROM `graph` WHERE `source_id`=?");
			pstmt.setInt(1, v);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				result.add(new int[] { rs.getInt(1), rs.getInt(2) });
			}
			rs.close();
			pstmt.close();
			pstmt = conn.prepareStatement(
					"SELECT `source_id`,`edge_cate_id` FROM `graph` WHERE `target_id`=?");
			pstmt.setInt(1, v);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// In-edges carry the negated category, so a row with source 4, target 7 and
				// category 2 yields {7, 2} for vertex 4 and {4, -2} for vertex 7.
				result.add(new int[] { rs.getInt(1), -rs.getInt(2) });
			}
			rs.close();
			pstmt.close();
			conn.close();
		} catch (SQLException e) {
			// SQL failures surface unchecked, since the interface method declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
		return result;
	}
}

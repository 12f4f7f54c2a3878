/*
 * Prints the uri and id of every dic row whose id lies in the query's inclusive range, one row per
 * line, over a single connection closed at the end.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import name.fenvotia.db.DbUtils;

public class PredicateSet {

	public static void main(String[] args) throws Exception{
		Connection conn=DbUtils.newInstance().getConnectin();
		
		PreparedStatement pstmt=conn.prepareStatement("SELECT `uri`,`id` FROM `dic` where `id`>=5357014 and `id`<=5357749;");
		ResultSet rs=pstmt.executeQuery();
		while (rs.next()) {
			System.out.println(rs.getString(1)+"  "+rs.getInt(2));
		}
		rs.close();
		pstmt.close();
		conn.close();
	}

}

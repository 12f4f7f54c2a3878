/*
 * Compares association counts stored for the EXP and BASIC relaxation strategies in a MySQL table.
 * Rows with diameter 6 are loaded per strategy into bean lists and the connection is closed. Rows
 * are then paired by position, and every pair whose EXP count is not -1 and differs from the BASIC
 * count prints the query IDs, both counts and the EXP running time.
 */
package name.garsalor.test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;

/**
 *
 * Testing associate result consistence
 * which has strategy EXP and BASIC
 */

public class AssociateResultConsistTest {

	public static void main(String[] args) throws Exception {
		
		DbUtils.password="DB_PASSWORD";
	    DbUtils.username="db_user";
	    DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		Connection conn = DbUtils.newInstance().getConnectin();

		conn.setAutoCommit(false);
		
		List<QueryRelBean2> EXPQueryList = new ArrayList<QueryRelBean2>();
		Statement smt = conn.createStatement();
		ResultSet rs = smt.executeQuery("select * from www18_queryrelaxation_artificial where relax_strategy='EXP' and diameter=6");

		while(rs.next()){
			// Columns go in the order 1, 2, 3, 4, 8, 6, 7, so column 5 is not read.
			QueryRelBean2 bean = new QueryRelBean2(rs.getString(1), rs.getString(2), rs.getInt(3),rs.getInt(4),rs.getInt(8),rs.getInt(6),rs.getString(7));
			EXPQueryList.add(bean);
		}
		rs.close();
		smt.close();

		List<QueryRelBean2> OPTQueryList = new ArrayList<QueryRelBean2>();

		smt = conn.createStatement();
		rs = smt.executeQuery("select * from www18_queryrelaxation_artificial where relax_strategy='BASIC' and diameter=6");

		while(rs.next()){
			QueryRelBean2 bean = new QueryRelBean2(rs.getString(1), rs.getString(2), rs.getInt(3),rs.getInt(4),rs.getInt(8),rs.getInt(6),rs.getString(7));
			OPTQueryList.add(bean);
		}
		rs.close();
		smt.close();
		conn.close();

		// The BASIC list must be at least as long as the EXP list, or get(i) throws.
		for(int i=0;i<EXPQueryList.size();i++)
		{
			if(EXPQueryList.get(i).associateEntityNumber!=-1&&EXPQueryList.get(i).associateEntityNumber!=OPTQueryList.get(i).associateEntityNumber)
			{
				System.out.println(EXPQueryList.get(i).queryEntityIDs+"    "+EXPQueryList.get(i).associateEntityNumber+"    "+OPTQueryList.get(i).associateEntityNumber+"    "+EXPQueryList.get(i).runningTime);		
			}
		}
		
	}

}

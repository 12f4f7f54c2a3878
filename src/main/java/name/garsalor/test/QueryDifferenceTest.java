/*
 * Checks a query file against queries stored in a database. It reads up to 100 lines from a
 * classpath resource and loads query_entities of rows with ids 9401 through 9500 in id order. It
 * then prints each index from 0 to 99 where the two lists disagree.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.db.DbUtils;
import name.fenvotia.test.ATimeTest;

public class QueryDifferenceTest {

	public static void main(String[] args) throws Exception {
		String filePath = "/LinkedMDB_queryPairs6.txt";		//the path of queryGroup.
		List<String> queryGroups = new ArrayList<String>();
		InputStreamReader read = new InputStreamReader(ATimeTest.class.getResourceAsStream(filePath));
		BufferedReader bufferedReader = new BufferedReader(read);
		String lineTxt = null;
		int count = 0;
		while(((lineTxt=bufferedReader.readLine())!=null) && ((++count)<=100))
		{
			// Each line gets a trailing comma, so it equals a stored value only if that value ends
			// with a comma.
			queryGroups.add(lineTxt + ",");
		}
		
		DbUtils.password="<password>";
		DbUtils.username="dbuser";
		DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		List<String> queryList = new ArrayList<String>();
		Statement smt = conn.createStatement();
		// Ids 9401 to 9500 give at most 100 rows, ordered by id to line up with the file lines.
		ResultSet rs = smt.executeQuery("select query_entities from www18_queryrelaxation where id>9400 and id<=9500 order by id");
		while (rs.next()){
			queryList.add(rs.getString(1));
		}

		// Indices of mismatching pairs are printed; an index that either list lacks is a mismatch.
		for (int i = 0; i < 100; i++) {
			if (i >= queryGroups.size() || i >= queryList.size() || !queryGroups.get(i).equals(queryList.get(i))) {
				System.out.println(i);
			}
		}
	}
}

/*
 * Reads every line of graph.txt into memory as space-separated fields, then inserts them into the
 * graph table as source id, target id and edge category id. It commits in batches of a thousand
 * rows.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.alg.Configuration;
import name.fenvotia.db.DbUtils;

public class GraphImporter {

	public static void main(String[] args) throws Exception {
		Configuration conf = Configuration.getInstance();
		List<String[]> sops = new ArrayList<>();
		BufferedReader br = new BufferedReader(new FileReader(conf.getDirPath()+"/graph.txt"));
		String line="";
		while(null!=(line=br.readLine())){
			// Only the first three fields are used, so each line needs at least three integers
			// separated by single spaces.
			String[] ss = line.split(" ");
			sops.add(ss);
		}
		br.close();
		insertAll(sops);
	}

	private static void insertAll(List<String[]> sops) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = conn.prepareStatement("insert `graph`(`source_id`,`target_id`,`edge_cate_id`) values(?,?,?);");
		int count = 0;
		for (String[] sop : sops) {
			pstmt.setInt(1, Integer.parseInt(sop[0]));
			pstmt.setInt(2, Integer.parseInt(sop[1]));
			pstmt.setInt(3, Integer.parseInt(sop[2]));
			pstmt.addBatch();
			count++;
			// Every 1000th row flushes and commits the batch, and the final executeBatch sends the
			// rest: 2500 rows go as two batches of 1000, then 500.
			if (count % 1000 == 0) {
				pstmt.executeBatch();
				conn.commit();
			}
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}

}

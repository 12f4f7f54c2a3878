/*
 * Collects every distinct class URI from instance_type, maps each to its id through DBAgent, and
 * writes the ids comma-joined to LinkedMDBTypeIds.txt. If any URI has no id, the program exits
 * with status 1 before the file is written.
 */
package name.fenvotia.evaluation;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.db.DBAgent;
import name.fenvotia.db.DbUtils;

public class LinkedMDBTypeIdListGenerator {

	public static void main(String[] args) throws Exception {
		DBAgent dbAgent = DBAgent.getInstance();
		List<String> typeUris = new ArrayList<>();
		Connection conn = DbUtils.newInstance().getConnectin();
		// GROUP BY returns each class once, so each id appears once in the output.
		PreparedStatement pstmt = conn.prepareStatement("SELECT `class` FROM `instance_type` GROUP BY `class`;");
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()){
			typeUris.add(rs.getString(1));
		}
		rs.close();
		pstmt.close();
		
		List<Integer> typeIds = new ArrayList<>();
		for(String uri:typeUris){
			Integer id = dbAgent.getId(uri);
			if(id==null){
				System.out.println("Error occurs");
				System.exit(1);
			}
			typeIds.add(id);
		}
		FileWriter fw = new FileWriter("src/LinkedMDBTypeIds.txt");
		fw.write(DbpediaQueryPairsGenerator.join(typeIds, ","));
		fw.flush();
		fw.close();
	}

}

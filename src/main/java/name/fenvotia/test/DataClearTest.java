/*
 * Copies rdf:type pairs from full_form_association into instance_type when instance_type does not
 * already hold them. getExternalType loads all type triples, getTypeMap loads the existing pairs
 * as "instance class" strings, main filters the triples against that set, and insert writes the
 * survivors in batches. The string key built in getTypeMap and in main must use the same
 * separator, or every pair looks new.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import name.fenvotia.db.DbUtils;

public class DataClearTest { // copies rdf:type triples missing from `instance_type` into it
	public static void main(String[] args) throws Exception {
		List<String[]> triples = getExternalType();
		System.out.println("未插入条数:" + triples.size());
		HashSet<String> set = getTypeMap();
		// Arrays hash by identity, so the key of each pair kept goes into set and a repeated
		// triple is kept once.
		HashSet<String[]> retainAll = new HashSet<String[]>();
		for (String[] instanceType : triples) {
			// The key is instance and class joined by one space, the same form getTypeMap builds,
			// e.g. "a" and "b" give "a b".
			if (set.add(instanceType[0] + " " + instanceType[1]))
				retainAll.add(instanceType);
		}
		System.out.println("待插入条数:" + retainAll.size());
		insert(retainAll);
	}

	private static HashSet<String> getTypeMap() throws Exception {
		HashSet<String> result = new HashSet<String>();
		String sql = "select `instance`,`class` from `instance_type`";
		Connection con = DbUtils.newInstance().getConnectin();
		PreparedStatement pstmt = con.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String subject = rs.getString(1);
			String object = rs.getString(2);
			result.add(subject + " " + object);
		}
		rs.close();
		pstmt.close();
		con.close();
		return result;
	}

	private static void insert(HashSet<String[]> retainAll) throws Exception {

		Connection con = DbUtils.newInstance().getConnectin();
		// With autocommit off, rows become visible only at each commit, so a failure rolls back at
		// most the batch in progress.
		con.setAutoCommit(false);
		int count = 0;
		String sql = "insert `instance_type`(`instance`,`class`) values(?,?);";
		PreparedStatement pstmt = con.prepareStatement(sql);
		for (String[] instanceType : retainAll) {
			count++;
			pstmt.setString(1, instanceType[0]);
			pstmt.setString(2, instanceType[1]);
			pstmt.addBatch();
			// For 2500 pairs, batches are sent and committed at the 1000th and 2000th rows, and
			// the remaining 500 go out after the loop.
			if (count % 1000 == 0) {
				pstmt.executeBatch();
				con.commit();
			}
		}
		// 剩余的batch
		pstmt.executeBatch();
		con.commit();
		pstmt.close();
		con.close();
	}

	public static List<String[]> getExternalType() throws Exception {
		List<String[]> result = new ArrayList<String[]>();
		// The predicate is bound as a parameter rather than pasted into the SQL text.
		String predicate = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
		Connection con = DbUtils.newInstance().getConnectin();
		String sql = "select `subject`,`object` from `full_form_association` where `predicate`=?;";
		PreparedStatement pstmt = con.prepareStatement(sql);
		pstmt.setString(1, predicate);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			// A fresh array per row is needed because every pair is kept in the result list.
			String[] so = new String[2];
			String subject = rs.getString(1);
			String object = rs.getString(2);
			so[0] = subject;
			so[1] = object;
			result.add(so);
		}
		rs.close();
		pstmt.close();
		con.close();
		return result;
	}
}

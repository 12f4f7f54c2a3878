/*
 * Prints the ids from the instance column of the instance_type_ids table that also fall in the
 * type-id set of the KEGG dataset. main loads the instance list with discribedTypes, builds the id
 * set with getTypesIds, and prints each listed id found in that set, comma-separated, in row order
 * and with repeats kept.
 */
package name.fenvotia.hierachy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.db.DbUtils;

public class TypesCheck {
	
	public static void main(String[] args) throws Exception {
		System.out.println("started");
		List<Integer> socalledInstance = discribedTypes();
		System.out.println(socalledInstance.size());
		
		Set<Integer>typeIds = getTypesIds("KEGG");
		System.out.println(typeIds.size());
		
		for(Integer instance:socalledInstance){
			
			if(typeIds.contains(instance)){
				System.out.print(instance+",");
			}
			
		}
		System.out.println();
		
	}
	
	/**
	 * Reads the first column of every row as an int; a SQL NULL becomes 0 through getInt.
	 */
	public static List<Integer> discribedTypes() throws Exception{
		List<Integer>result = new ArrayList<Integer>();
		Connection conn = DbUtils.newInstance().getConnectin() ;
		PreparedStatement pstmt = conn.prepareStatement("SELECT `instance` FROM `instance_type_ids`;") ;
		ResultSet rs = pstmt.executeQuery() ;
		
		while(rs.next()){
			result.add(rs.getInt(1)) ;
		}
		rs.close() ;
		pstmt.close() ;
		conn.close() ;		
		return result ;
	}
	
	
	
	/**
	 * Dataset names are matched exactly and case-sensitively: LinkedMDB is read from a file, three
	 * names expand fixed inclusive ranges (KEGG gives 62 ids, 6860890 to 6860951), and any other
	 * name returns null.
	 */
	public static Set<Integer> getTypesIds(String dataSet) throws Exception{
		if(dataSet.equals("LinkedMDB"))
			return getLinkedMDBTypeSet() ;
		if(dataSet.equals("DBPedia2015-10")){
			Set<Integer> result = new HashSet<Integer>();
			for(int i = 5357014; i <= 5357749; i++)
				result.add(i) ;
			return result;
		}
		if(dataSet.equals("KEGG")){
			Set<Integer> result = new HashSet<Integer>();
			for(int i = 6860890; i <= 6860951; i++)
				result.add(i) ;
			return result;
		}
		if(dataSet.equals("Aminer")){
			Set<Integer> result = new HashSet<Integer>();
			for(int i = 3757655; i <= 3757657; i++)
				result.add(i) ;
			return result;
		}
			
		return null ;
	}
	
	
	
	
	
	private static HashSet<Integer> getLinkedMDBTypeSet() throws Exception{
		HashSet<Integer> result = new HashSet<Integer>() ;
		
		// Only the first line is read; it must hold comma-separated integers without spaces, since
		// Integer.valueOf rejects padded text.
		BufferedReader br = new BufferedReader(new FileReader("src/LinkedMDBTypeIds.txt")) ;
		String line = br.readLine() ;
		br.close() ;
		String[] ss = line.split(",") ;
		for(String id:ss){
			result.add(Integer.valueOf(id)) ;
		}
		return result ;
			
		
	}
}

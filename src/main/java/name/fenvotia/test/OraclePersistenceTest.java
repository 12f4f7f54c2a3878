/*
 * Writes a DefaultOracle's int arrays and per-vertex pair lists into database BLOB columns and
 * reads them back. main builds the oracle and hands it to persistence. persistence stores the
 * three named int arrays through persistenceBlobArray, then the index through insertIndexBlob.
 * Every method shares the one static connection, which has auto-commit off, so each writer commits
 * its own rows. Ints are stored as four big-endian bytes each and pairs as five bytes (int, then
 * byte); the query methods undo the same layouts.
 */
package name.fenvotia.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.VDPair;

public class OraclePersistenceTest {

	/**
	 * Opened once when the class loads; if opening fails, the class cannot initialise and any use
	 * of it fails.
	 */
	public static Connection conn=null;
	static{
		try {
			conn=DbUtils.newInstance().getConnectin();
			// Writes stay pending until the explicit commit calls in the insert methods.
			conn.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExceptionInInitializerError(e);
		} 
	}
	
	
	public static void main(String[] args) throws Exception {
		String path = "C:\\Users\\exampleuser\\Desktop\\KEGG";
		System.out.println(path);
		
		// The oracle is built from the first command-line argument, so running with no arguments
		// throws before anything is written.
		DefaultOracle oracle=DefaultOracleBuilder.build(args[0]);
		
		System.out.println("starting");
		persistence(oracle);
		System.out.println("completed");
	}
	

	public static void persistence(DefaultOracle oracle) throws Exception {
		persistenceBlobArray("oracle_graph_map",oracle.graph_map_fun);
		persistenceBlobArray("oracle_rank",oracle.rank);
		persistenceBlobArray("oracle_inv",oracle.inv);
		
		insertIndexBlob(oracle.index);
		
	}
	
	/**
	 * Each array becomes one row keyed by arrayName; an array of n ints turns into 4n bytes, e.g.
	 * {1,2} gives 8 bytes.
	 */
	public static void persistenceBlobArray(String arrayName,int[] array) throws Exception{
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		for (int value : array) {
			dos.writeInt(value);
		}
		byte[] internalBuffer=baos.toByteArray();
		
		PreparedStatement pstmt=conn.prepareStatement("INSERT `oracle_mapping_arrays`(`array_name`,`array`) VALUES(?,?)"); 
		
		pstmt.setString(1, arrayName);
		pstmt.setBinaryStream(2,new ByteArrayInputStream(internalBuffer),internalBuffer.length);
		
		pstmt.executeUpdate();
		
		conn.commit();
		pstmt.close();
		
	}
	
	/**
	 * Returns null when no row has the name. The BLOB is read in chunks of up to 400 bytes and
	 * each chunk yields len/4 ints, so a full 400-byte read gives 100 ints.
	 */
	public static int[] queryBlobArray(String arrayName) throws Exception{
		ArrayList<Integer> result=null;
		int[] resultArray=null;
		PreparedStatement pstmt=conn.prepareStatement("select `array` from `oracle_mapping_arrays` where `array_name`=?");
		pstmt.setString(1, arrayName);
		
		ResultSet rs=pstmt.executeQuery();
		
		if(rs.next()){
			result=new ArrayList<Integer>();
			InputStream is=rs.getBinaryStream(1);
			ByteArrayInputStream bais=null;
			DataInputStream dis=null;
			int len=-1;
			byte[] buffer=new byte[400];
			len=is.read(buffer);
			while(len!=-1){
				bais=new ByteArrayInputStream(buffer,0,len);
				dis=new DataInputStream(bais);
				for (int i = 0; i < len/4; i++) {
					result.add(dis.readInt());
				}
				len=is.read(buffer);
			}
			resultArray=new int[result.size()];
			for (int looper = 0; looper < result.size(); looper++) {
				resultArray[looper]=result.get(looper);
			}
			rs.close();
			pstmt.close();
			return resultArray;
		}
		rs.close();
		pstmt.close();
		return resultArray;
	}
	
	/**
	 * Row list_index holds the list at that position. The first batch is sent at index 1000,
	 * carrying rows 0 to 1000; later batches go every 1000 rows. The call after the loop sends and
	 * commits whatever is left.
	 */
	public static void insertIndexBlob(ArrayList<ArrayList<VDPair>> index) throws Exception{
		PreparedStatement pstmt=conn.prepareStatement("INSERT `oracle_index`(`list_index`,`list_vdps`) VALUES(?,?)"); 
		for (int list_index = 0; list_index < index.size(); list_index++) {
			
			byte[] encodedVDPs=encodeVDPairList(index.get(list_index));
			pstmt.setInt(1, list_index);
			pstmt.setBinaryStream(2,new ByteArrayInputStream(encodedVDPs),encodedVDPs.length);
			pstmt.addBatch();
			if(list_index!=0&&(list_index%1000==0)){
				pstmt.executeBatch();
				conn.commit();
				System.out.println(list_index);
			}
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		
		
		
	}
	
	/**
	 * Returns null when no row has that index; otherwise it returns the decoded list.
	 */
	public static ArrayList<VDPair> queryIndexBlob(int list_index) throws Exception{
		PreparedStatement pstmt=conn.prepareStatement("select `list_vdps` from `oracle_index` where `list_index`=?");
		pstmt.setInt(1, list_index);
		ResultSet rs=pstmt.executeQuery();
		if (rs.next()) {
			InputStream is=rs.getBinaryStream(1);
			return decodeVDPairList(is);
		}
		return null;
	}
	
	/**
	 * Each pair takes five bytes: the int first, then the low byte of second. A list of three
	 * pairs gives 15 bytes, and an empty list gives zero bytes.
	 */
	private static byte[] encodeVDPairList(
			ArrayList<VDPair> arrayList) throws Exception {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		
		for (int i = 0; i < arrayList.size(); i++) {
			VDPair currentVDP=arrayList.get(i);
			dos.writeInt(currentVDP.first);
			dos.writeByte(currentVDP.second);
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Reads up to 1000 bytes at a time, which is 200 whole pairs; a chunk whose length is not a
	 * multiple of 5 makes the method return null.
	 */
	private static ArrayList<VDPair> decodeVDPairList(InputStream is) throws Exception{
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;
		
		int hub=0;
		byte distance=0;
		
		ArrayList<VDPair> result=new ArrayList<VDPair>();
		byte[] buffer=new byte[1000];
		int len=is.read(buffer);
		while(len!=-1){
			bais=new ByteArrayInputStream(buffer,0,len);
			dis=new DataInputStream(bais);
			if(len%5!=0){
				return null;
			}
			
			for (int i = 0; i < len/5; i++) {
				hub=dis.readInt();
				distance=dis.readByte();
				// a (-1,-1) pair marks an empty list
				if(hub==-1&&distance==-1){
					return new ArrayList<VDPair>();
				}
				result.add(VDPair.getVDPair(hub, distance));
			}
			len=is.read(buffer);
		}
		return result;
	}
	
}

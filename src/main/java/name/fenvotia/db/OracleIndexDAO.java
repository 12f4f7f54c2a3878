package name.fenvotia.db;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import name.fenvotia.oracle.VDPair;

/**
 * Reads the oracle tables as test/OraclePersistenceTest writes them: `oracle_mapping_arrays`
 * holds int arrays as 4 big-endian bytes per value, `oracle_index` holds one label list per
 * row as 5 bytes per VDPair (int hub, byte distance). One connection, opened on first use, serves
 * every call.
 */
public class OracleIndexDAO {

	private static Connection conn;

	private static Connection getConnection() throws Exception {
		if (conn == null) {
			conn = DbUtils.newInstance().getConnectin();
		}
		return conn;
	}

	/**
	 * The array stored under arrayName, null when there is none.
	 */
	public static int[] loadArrayFromDataBase(String arrayName) throws Exception {
		PreparedStatement pstmt = getConnection()
				.prepareStatement("SELECT `array` FROM `oracle_mapping_arrays` WHERE `array_name`=?");
		pstmt.setString(1, arrayName);
		ResultSet rs = pstmt.executeQuery();
		int[] result = null;
		if (rs.next()) {
			byte[] bytes = rs.getBytes(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			result = new int[bytes.length / 4];
			for (int i = 0; i < result.length; i++) {
				result[i] = dis.readInt();
			}
		}
		rs.close();
		pstmt.close();
		return result;
	}

	/**
	 * The label list of row listIndex, null when there is no such row.
	 */
	public static ArrayList<VDPair> loadListIndexBeanFromDataBase(int listIndex) throws Exception {
		PreparedStatement pstmt = getConnection()
				.prepareStatement("SELECT `list_vdps` FROM `oracle_index` WHERE `list_index`=?");
		pstmt.setInt(1, listIndex);
		ResultSet rs = pstmt.executeQuery();
		ArrayList<VDPair> result = null;
		if (rs.next()) {
			byte[] bytes = rs.getBytes(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			result = new ArrayList<VDPair>();
			for (int i = 0; i < bytes.length / 5; i++) {
				result.add(VDPair.getVDPair(dis.readInt(), dis.readByte()));
			}
		}
		rs.close();
		pstmt.close();
		return result;
	}
}

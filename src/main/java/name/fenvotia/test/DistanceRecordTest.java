/*
 * Samples random entity pairs, stores their oracle distances in distance_record, and summarizes
 * stored distances; main runs only the summary. insertDistanceRecord and
 * caculateAvgAndMiddleNumber share no state, only the distance_record table.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.db.DbUtils;

public class DistanceRecordTest {
	public final static int DBPEDIAMAX = 4337485;
	public final static int LINKEDMDBMAX = 1326784;

	public static void main(String[] args) throws Exception {
		caculateAvgAndMiddleNumber();
	}

	public static void insertDistanceRecord() throws Exception { // stores distances of random entity pairs
		HashMap<String, Integer> distanceMap = new HashMap<>();
		
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		Random rand = new Random();
		int[] qes = new int[2];
		for (int i = 0; i < 10000; i++) {
			// nextInt excludes its bound, so ids fall in 0 to DBPEDIAMAX - 1.
			qes[0] = rand.nextInt(DBPEDIAMAX);
			qes[1] = rand.nextInt(DBPEDIAMAX);
			// The key is "a,b" in draw order, so a repeated ordered pair overwrites the earlier
			// entry and the map can hold fewer than 10000 rows.
			distanceMap.put(qes[0] + "," + qes[1],
					oracleAgent.queryDistance(qes[0], qes[1]));
		}

		Connection connection = DbUtils.newInstance().getConnectin();
		connection.setAutoCommit(false);
		String insertHeader = "insert `distance_record`(`uris`,`distance`) values(?,?);";

		PreparedStatement preparedStatement = connection
				.prepareStatement(insertHeader);
		for (Map.Entry<String, Integer> entry : distanceMap.entrySet()) {
			preparedStatement.setString(1, entry.getKey());
			preparedStatement.setInt(2, entry.getValue());
			// Every entry goes into one batch, sent and committed once after the loop.
			preparedStatement.addBatch();
		}
		preparedStatement.executeBatch();
		connection.commit();
	}

	public static void caculateAvgAndMiddleNumber() throws Exception { // mean and median of the recorded distances
		ArrayList<Integer> distances = new ArrayList<>();
		Connection connection = DbUtils.newInstance().getConnectin();

		// Rows whose distance is exactly 100 are left out of both the mean and the median.
		String query = "select `distance` from  `distance_record` where `distance`!=100;";
		PreparedStatement preparedStatement = connection.prepareStatement(query);
		ResultSet rs = preparedStatement.executeQuery();
		while (rs.next()) {
			distances.add(rs.getInt(1));
		}
		rs.close();
		preparedStatement.close();
		connection.close();

		double average = 0d;
		for (int i : distances) {
			average += i;
		}
		// With no rows this divides 0.0 by 0 and gives NaN, and the get below throws
		// IndexOutOfBoundsException.
		average = average / distances.size();

		Integer middleNumber = 0;
		Collections.sort(distances);
		// For an even count this takes the upper middle value, e.g. sorted [1, 2, 5, 7] gives
		// index 2, so 5.
		middleNumber = distances.get(distances.size() / 2);

		System.out.println("均值:" + average + "  中位数：" + middleNumber);
	}
}

/*
 * Runs timing experiments that compare a database oracle with an in-memory oracle on the same
 * association-finding queries and stores one result row per query group. main picks the dataset,
 * pruning strategy and resume point from the arguments, loads the graph, and sets both static
 * oracle agents before continueJobFromIndex starts. continueJobFromIndex walks every resource file
 * for each diameter from the starting one up to 4, and runQueryGroup times each group.
 * persistRecords writes the records after each file, so an interrupted run loses at most the
 * current file's rows and can be restarted with the resume arguments.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.util.GCInfo;
import name.fenvotia.util.TestRecord;

import org.jgrapht.graph.DirectedMultigraph;

public class FindingExperimentsArtificialLocal {

	/**
	 * The seven placeholders are filled in this order by persistRecords: query entities, then
	 * database total time, GC time and GC count, then memory total time, GC time and GC count.
	 */
	public static String sql = "INSERT `exception_record`(`query_entities`,`db_total_time`,`db_gc_time`,`db_gc_number`,`mem_total_time`,`mem_gc_time`,`mem_gc_number`) values(?,?,?,?,?,?,?);";
	public static String oracleLocation = "Memory";

	/**
	 * runQueryGroup reads both agents, so main must assign them before any query group runs.
	 */
	public static MemoryOracleAgent memOracleAgent;
	public static DatabaseOracleAgent dbOracleAgent;

	public static void main(String[] args) throws Exception {
		System.out.println(Arrays.toString(args));
		if (args == null || args.length == 0) {
			System.out.println("Error arguments");
			System.exit(1);
		}

		String[] candidateFilePath = null;
		String oracleDir = null;
		
		// args[0] selects the dataset: it assigns DbUtils.url, the five classpath query files and
		// the oracle directory before this class loads the graph or opens a connection.
		if (args[0].equals("DBPedia")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
			candidateFilePath=new String[]{"/DBPediaArtificialQuery1.txt",
					"/DBPediaArtificialQuery2.txt",
					"/DBPediaArtificialQuery3.txt",
					"/DBPediaArtificialQuery4.txt",
					"/DBPediaArtificialQuery5.txt"};
			oracleDir="C:\\Users\\SampleUser\\Desktop\\DBPedia2015-10";
		}else if(args[0].equals("LinkedMDB")){
			DbUtils.url = "jdbc:mysql://localhost:3306/linkedmdb?autoReconnect=true";
			candidateFilePath=new String[]{"/LinkedMDBArtificialQuery1.txt",
					"/LinkedMDBArtificialQuery2.txt",
					"/LinkedMDBArtificialQuery3.txt",
					"/LinkedMDBArtificialQuery4.txt",
					"/LinkedMDBArtificialQuery5.txt"};
			oracleDir="C:\\Users\\SampleUser\\Desktop\\LinkedMDB";
		}else {
			System.out.println("Error arguments");
			System.exit(1);
		}
		
System.out.println(FindingExperimentsArtificialLocal.sql);
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		
		// Any second argument other than BSC or PRN falls back to PRN_1.
		if (args[1].equals("BSC")) {
			finder.setRuningStrategy(PruningStrategy.BSC);
		} else if (args[1].equals("PRN")) {
			finder.setRuningStrategy(PruningStrategy.PRN);
		} else {
			finder.setRuningStrategy(PruningStrategy.PRN_1);
		}
		FindingExperimentsArtificialLocal.memOracleAgent = new MemoryOracleAgent(
				DefaultOracleBuilder.build(oracleDir));
		
		FindingExperimentsArtificialLocal.dbOracleAgent = new DatabaseOracleAgent();

		System.out.println("Commenced.");
		// With four arguments, args[2] is the starting diameter and args[3] the starting file
		// index, with query index 0; a fifth argument sets the query index; otherwise the run
		// starts at diameter 2 from the first group. For example, "DBPedia PRN 3 2 40" resumes at
		// diameter 3, in the third file, at the 41st group.
		if (args.length == 4) {
			continueJobFromIndex(candidateFilePath, Integer.parseInt(args[2]), Integer.parseInt(args[3]), 0, graphAgent,
					finder);
		} else if (args.length == 5) {
			continueJobFromIndex(candidateFilePath, Integer.parseInt(args[2]), Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), graphAgent, finder);
		} else {
			continueJobFromIndex(candidateFilePath, 2, 0, 0, graphAgent, finder);
		}
	}

	/**
	 * The first loop finishes the starting diameter from the resume point, and the while loop then
	 * runs every file in full for each higher diameter below 5. For example, delta 2, file 1 and
	 * query 10 run files 1 to 4 at diameter 2, skipping groups 0 to 9 of file 1 only, then all
	 * five files at diameters 3 and 4.
	 */
	public static void continueJobFromIndex(String[] fileNames, int delta, int currentFileIndex, int queryIndex,
			GraphAgent graphAgent, CompatibleAssociationFinder finder) throws Exception {
		List<TestRecord> runingRecord = new ArrayList<>();
		for (int i = currentFileIndex; i < fileNames.length; i++) {
			String filePath = fileNames[i];
			List<int[]> allQueryGroups = readingQueryGroup(
					FindingExperimentsArtificial.class.getResourceAsStream(filePath));
			for (int j = 0, len = allQueryGroups.size(); j < len; j++) {
				// skip query groups before the resume position
				if (j < queryIndex) {
					continue;
				}
				int[] queryGroup = allQueryGroups.get(j);
				runingRecord.add(runQueryGroup(finder, graphAgent, delta, queryGroup));
			}
			// Resetting here means only the first resumed file skips groups.
			queryIndex = 0;
			// Saving per file and starting a fresh list writes each record exactly once.
			persistRecords(runingRecord);
			runingRecord = new ArrayList<>();
			System.out.println("FileName:" + filePath + " diameter:" + delta);
		}
		// The starting diameter is done; a starting delta of 4 or more leaves the while loop with
		// nothing to run.
		delta++;
		while (delta < 5) {
			for (String filePath : fileNames) {
				List<int[]> allQueryGroups = readingQueryGroup(
						FindingExperimentsArtificial.class.getResourceAsStream(filePath));
				for (int[] queryGroup : allQueryGroups) {
					runingRecord.add(runQueryGroup(finder, graphAgent, delta, queryGroup));
				}
				persistRecords(runingRecord);
				runingRecord = new ArrayList<>();
				System.out.println("FileName:" + filePath + " diameter:" + delta);
			}
			delta++;
		}
	}

	/**
	 * The first line fixes the width for all later lines: with a first line "4,7,9", a line
	 * "1,2,3,5" becomes [1,2,3], while a shorter line throws ArrayIndexOutOfBoundsException.
	 */
	public static List<int[]> readingQueryGroup(InputStream is) throws Exception {
		List<int[]> result = new ArrayList<>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		int length = 0;
		while (null != (line = br.readLine())) {
			String[] ss = line.split(",");
			length = length == 0 ? ss.length : length;
			int[] ids = new int[length];
			for (int i = 0; i < length; i++) {
				ids[i] = Integer.valueOf(ss[i]);
			}
			result.add(ids);
		}
		br.close();
		return result;
	}

	/**
	 * All records go into one batch on a single connection and are committed together.
	 */
	public static void persistRecords(List<TestRecord> records) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (TestRecord record : records) {
			pstmt.setString(1, record.queryEntities);
			pstmt.setLong(2, record.dbTotalTime);
			pstmt.setLong(3, record.dbGCTimeCost);
			pstmt.setLong(4, record.dbGCNumber);
			pstmt.setLong(5, record.memTotalTime);
			pstmt.setLong(6, record.memGCTimeCost);
			pstmt.setLong(7, record.memGCNumber);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}

	/**
	 * Each mode runs five times and the stored time is the sum, not the average, of
	 * finder.recorder.runingTime after each run. Three GC snapshots bracket the two phases, so the
	 * middle snapshot ends the database delta and starts the memory delta.
	 */
	public static TestRecord runQueryGroup(CompatibleAssociationFinder finder, GraphAgent graphAgent, int delta,
			int... queryGroup) {
		// DB
		GCInfo oringinal = new GCInfo();
		long dbTotalRuningTime = 0;
		for (int times = 0; times < 5; times++) {
			finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, dbOracleAgent, delta, queryGroup);
			// Clearing the cache after each database run makes every run start without cached
			// oracle results; the memory runs clear nothing.
			dbOracleAgent.clearCache();
			dbTotalRuningTime += finder.recorder.runingTime;
		}
		GCInfo currentGC= new GCInfo();
		GCInfo dbGC = currentGC.minus(oringinal);
		long memTotalRuningTime = 0;
		for (int times = 0; times < 5; times++) {
			finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, memOracleAgent, delta, queryGroup);
			memTotalRuningTime += finder.recorder.runingTime;
		}
		GCInfo currentGC1= new GCInfo();
		GCInfo memGC = currentGC1.minus(currentGC);

		TestRecord record = new TestRecord();
		// Gives text such as "[12, 45, 78]".
		record.queryEntities = Arrays.toString(queryGroup);

		record.dbTotalTime = dbTotalRuningTime;
		record.dbGCTimeCost = dbGC.getGarbageCollectionTime();
		record.dbGCNumber = dbGC.getTotalGarbageCollections();

		record.memTotalTime = memTotalRuningTime;
		record.memGCTimeCost = memGC.getGarbageCollectionTime();
		record.memGCNumber = memGC.getTotalGarbageCollections();
		return record;
	}

}

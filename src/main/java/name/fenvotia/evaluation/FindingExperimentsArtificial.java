/*
 * Runs the finder's timing experiments on artificial query groups for one of two data sets,
 * writing one database row per group as soon as its median run is known. main selects the data set
 * and query files, loads the graph into memory, sets the pruning strategy on one finder shared by
 * all runs, and picks either an in-memory oracle built from a directory or the database oracle.
 * continueJobFrom and continueJobFromIndex run each group five times at the starting delta and
 * every larger delta below 5, and persistRecords stores the median run along with the chosen
 * oracle location.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

import org.jgrapht.graph.DirectedMultigraph;

/*
 * FindingExperiments on Artificial Query Entities
 */
public class FindingExperimentsArtificial {
	/**
	 * The column order fixes the ten parameter positions that persistRecords binds, with
	 * oracle_location ninth.
	 */
	public static String sql = "INSERT `findingexperiment_artificial`(`query_entities`,`running_strategy`,`query_entity_number`,`diameter`,`total_runing_time`,`semipath_combination_time`,`checking_time`,`construct_time`,`oracle_location`,`association_number`) values(?,?,?,?,?,?,?,?,?,?);";
	/**
	 * Replaced by args[2] in main and read by persistRecords for every row, so all rows of one
	 * process carry the same location.
	 */
	public static String oracleLocation = "Memory";

	public static void main(String[] args) throws Exception {
		System.out.println(Arrays.toString(args));
		String[] candidateFilePath = null;
		if (args == null || args.length == 0) {
			System.out.println("Error arguments");
			System.exit(1);
		}

		DbUtils.password = "YOUR_DB_PASSWORD";
		DbUtils.username = "dbuser";

		String oracleDir = null;
		if (args[0].equals("DBPedia")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
			candidateFilePath = new String[] { "/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt",
					"/DBPediaArtificialQuery3.txt", "/DBPediaArtificialQuery4.txt", "/DBPediaArtificialQuery5.txt" };
			// oracleDir is used only when the oracle location argument is Memory.
			oracleDir = "./DBPedia2015-10";
		} else if (args[0].equals("LinkedMDB")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
			candidateFilePath = new String[] { "/LinkedMDBArtificialQuery1.txt", "/LinkedMDBArtificialQuery2.txt",
					"/LinkedMDBArtificialQuery3.txt", "/LinkedMDBArtificialQuery4.txt", "/LinkedMDBArtificialQuery5.txt",
					};
			oracleDir = "./LinkedMDB";
		} else {
			System.out.println("Error arguments");
			System.exit(1);
		}
		System.out.println(sql);
		// One finder serves every run; its strategy is set once below and its recorder is read
		// after each run.
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();

		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		System.out.println("Commenced.");

		if (args[1].equals("BSC")) {
			finder.setRuningStrategy(PruningStrategy.BSC);
		} else if (args[1].equals("PRN")) {
			finder.setRuningStrategy(PruningStrategy.PRN);
		} else {
			finder.setRuningStrategy(PruningStrategy.PRN_1);
		}
		oracleLocation = args[2];
		OracleAgent oracleAgent = null;
		// Any location other than Memory selects the database oracle, the only kind whose cache is
		// cleared between repetitions.
		if (oracleLocation.equals("Memory")) {
			oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build(oracleDir));
		} else {
			oracleAgent = new DatabaseOracleAgent();
		}

		// Five arguments resume at delta args[3] and file index args[4]; six also skip the first
		// args[5] groups of that file; any other count starts at delta 2 on the first file.
		if (args.length == 5) {
			FindingExperimentsArtificial.continueJobFrom(candidateFilePath, Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), graphAgent, oracleAgent, finder);
		} else if (args.length == 6) {
			FindingExperimentsArtificial.continueJobFromIndex(candidateFilePath, Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), Integer.parseInt(args[5]), graphAgent, oracleAgent, finder);
		} else {
			FindingExperimentsArtificial.continueJobFrom(candidateFilePath, 2, 0, graphAgent, oracleAgent, finder);
		}

	}

	/**
	 * Covers the remaining files at the starting delta, then every file at each larger delta up to
	 * 4; for example, delta 3 and index 1 run files 1 to 4 at delta 3 and all five files at delta
	 * 4.
	 */
	public static void continueJobFrom(String[] fileNames, int delta, int currentFileIndex, GraphAgent graphAgent,
			OracleAgent oracleAgent, CompatibleAssociationFinder finder) throws Exception {

		for (; currentFileIndex < fileNames.length; currentFileIndex++) {
			String filePath = fileNames[currentFileIndex];
			List<int[]> allQueryGroups = FindingExperimentsArtificial
					.readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));

			int countIn10000s = 0;
			for (int[] queryGroup : allQueryGroups) {
				List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
				for (int times = 0; times < 5; times++) {
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
							delta, queryGroup);
					runningInfos.add(finder.recorder.clone());
					if(oracleAgent instanceof DatabaseOracleAgent){
						((DatabaseOracleAgent)oracleAgent).clearCache();
					}
				}

				// After an ascending sort by running time, index 2 of the five runs is the median,
				// and it is the only record stored for the group.
				Collections.sort(runningInfos, FindingExperimentsArtificial.runingTimeCmp);
				AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
				// Each group is persisted at once, so rows already written survive a later failure
				// and continueJobFromIndex can restart after the last stored group.
				FindingExperimentsArtificial.persistRecords(middleRuningTimeBean);
				runningInfos = null;

				countIn10000s++;
				if (countIn10000s % 100 == 0) {
					System.out.println(countIn10000s);
				}
			}
			System.out.println("FileName:" + filePath + " diameter:" + delta);
		}

		for (delta = delta + 1; delta < 5; delta++) {
			for (String filePath : fileNames) {
				List<int[]> allQueryGroups = FindingExperimentsArtificial
						.readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));
				for (int[] queryGroup : allQueryGroups) {
					List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
					for (int times = 0; times < 5; times++) {
						finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
								delta, queryGroup);
						runningInfos.add(finder.recorder.clone());
						if(oracleAgent instanceof DatabaseOracleAgent){
							((DatabaseOracleAgent)oracleAgent).clearCache();
						}
					}
					Collections.sort(runningInfos, FindingExperimentsArtificial.runingTimeCmp);
					AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
					FindingExperimentsArtificial.persistRecords(middleRuningTimeBean);
					runningInfos = null;
				}
				System.out.println("FileName:" + filePath + " diameter:" + delta);
			}
		}
	}

	/**
	 * Works like continueJobFrom, but at the starting delta it skips the first queryIndex groups
	 * of the file at currentFileIndex. The later files and delta passes read every group.
	 */
	public static void continueJobFromIndex(String[] fileNames, int delta, int currentFileIndex, int queryIndex,
			GraphAgent graphAgent, OracleAgent oracleAgent, CompatibleAssociationFinder finder) throws Exception {

		for (; currentFileIndex < fileNames.length; currentFileIndex++) {
			String filePath = fileNames[currentFileIndex];
			List<int[]> allQueryGroups = FindingExperimentsArtificial
					.readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));

			int countIn10000s = 0;
			int len = allQueryGroups.size();
			for (int i = 0; i < len; i++) {
				// With queryIndex 250 the loop resumes at the 251st line of the file, the group at
				// zero-based position 250.
				if (i < queryIndex)
					continue;
				int[] queryGroup = allQueryGroups.get(i);
				List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
				for (int times = 0; times < 5; times++) {
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
							delta, queryGroup);
					runningInfos.add(finder.recorder.clone());
					if(oracleAgent instanceof DatabaseOracleAgent){
						((DatabaseOracleAgent)oracleAgent).clearCache();
					}
				}

				Collections.sort(runningInfos, FindingExperimentsArtificial.runingTimeCmp);
				AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
				FindingExperimentsArtificial.persistRecords(middleRuningTimeBean);
				runningInfos = null;

				countIn10000s++;
				if (countIn10000s % 100 == 0) {
					System.out.println(countIn10000s);
				}
			}
			// Resetting here limits the skip to the first file processed; without it every
			// remaining file at this delta would also lose its first groups.
			queryIndex = 0;
			System.out.println("FileName:" + filePath + " diameter:" + delta);
		}

		// This pass ignores queryIndex, so groups skipped above are not run at the starting delta
		// by this call.
		for (delta = delta + 1; delta < 5; delta++) {
			for (String filePath : fileNames) {
				List<int[]> allQueryGroups = FindingExperimentsArtificial
						.readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));

				for (int[] queryGroup : allQueryGroups) {
					List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
					for (int times = 0; times < 5; times++) {
						finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
								delta, queryGroup);
						runningInfos.add(finder.recorder.clone());
						if(oracleAgent instanceof DatabaseOracleAgent){
							((DatabaseOracleAgent)oracleAgent).clearCache();
						}
					}
					Collections.sort(runningInfos, FindingExperimentsArtificial.runingTimeCmp);
					AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
					FindingExperimentsArtificial.persistRecords(middleRuningTimeBean);
					runningInfos = null;
				}
				System.out.println("FileName:" + filePath + " diameter:" + delta);
			}
		}
	}

	/**
	 * Sorts ascending by runingTime; ties compare equal and keep their run order, since
	 * Collections.sort is stable.
	 */
	public static Comparator<AlgLoggerBean> runingTimeCmp = new Comparator<AlgLoggerBean>() {
		@Override
		public int compare(AlgLoggerBean o1, AlgLoggerBean o2) {
			if (o1.runingTime < o2.runingTime) {
				return -1;
			} else if (o1.runingTime > o2.runingTime) {
				return 1;
			}
			return 0;
		}
	};

	/**
	 * Reads every line as one group, with no cap on the count. The first line fixes the field
	 * count: longer lines are truncated, shorter ones throw ArrayIndexOutOfBoundsException, and a
	 * non-integer field throws NumberFormatException.
	 */
	public static List<int[]> readingQueryGroup(InputStream is) throws Exception {
		List<int[]> result = new ArrayList<int[]>();

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		int length = 0;
		while ((line = br.readLine()) != null) {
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
	 * Stores one group's median record in its own connection and transaction; try-with-resources
	 * closes the statement and connection even when the insert fails.
	 */
	public static void persistRecords(AlgLoggerBean bean) throws Exception {
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			conn.setAutoCommit(false);
			try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
				pstmt.setString(1, bean.queryEntityIDs);
				pstmt.setString(2, bean.runingStrategy.toString());
				pstmt.setInt(3, bean.queryEntityNumber);
				pstmt.setInt(4, bean.delta);

				pstmt.setLong(5, bean.runingTime);
				pstmt.setLong(6, bean.semipathCombinationTime);
				pstmt.setLong(7, bean.checkingTime);
				pstmt.setLong(8, bean.constructTime);
				pstmt.setString(9, FindingExperimentsArtificial.oracleLocation);

				pstmt.setInt(10, bean.validAssociationNumber);
				pstmt.executeUpdate();
				conn.commit();
			}
		}
	}

	/**
	 * Checks that every line of the fifth DBPedia query file has exactly six comma-separated
	 * fields, printing the first bad line and exiting with status 1; it returns normally when all
	 * lines pass.
	 */
	public static void fileTest() throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				FindingExperimentsArtificial.class.getResourceAsStream("/DBPediaArtificialQuery5.txt")));
		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.split(",").length != 6) {
				System.out.println(line);
				System.exit(1);
			}
		}
		br.close();
	}
}

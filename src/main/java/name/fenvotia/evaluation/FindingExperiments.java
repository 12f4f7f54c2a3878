/*
 * Runs timing experiments for the association finder on one data set chosen on the command line,
 * storing one summary row per query group in a database table. main points DbUtils at that data
 * set, loads the graph into memory once and passes it with a database-backed oracle to
 * continueJobFrom. continueJobFrom reads query groups from classpath files, runs the finder five
 * times per group and keeps the median run, then persistRecords writes each file's medians in one
 * batch. Groups that surpass the finder's limit are gathered in the shared static list and printed
 * at the end.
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
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;

import org.jgrapht.graph.DirectedMultigraph;

public class FindingExperiments {
	/*
	 * arg[0]： data set name, arg[1] runing strategy,args[2] : delta, args[3]:file index
	 */
	public static List<String> surpassLimitQueryList = new ArrayList<String>();
	public static void main(String[] args) throws Exception {
		System.out.println(Arrays.toString(args));
		String[] candidateFilePath = null;
		if (args == null || args.length == 0) {
			System.out.println("Error arguments");
			System.exit(1);
		}

		DbUtils.password = "YOUR_DB_PASSWORD";
		DbUtils.username = "dbuser";

		if (args[0].equals("DBPedia")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
			candidateFilePath = new String[] { "/DBPedia2015-10_queryPairs2.txt", "/DBPedia2015-10_queryPairs3.txt",
					"/DBPedia2015-10_queryPairs4.txt", "/DBPedia2015-10_queryPairs5.txt",
					"/DBPedia2015-10_queryPairs6.txt" };
		} else if (args[0].equals("LinkedMDB")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
			candidateFilePath = new String[] { "/LinkedMDB_queryPairs2.txt", "/LinkedMDB_queryPairs3.txt",
					"/LinkedMDB_queryPairs4.txt", "/LinkedMDB_queryPairs5.txt", "/LinkedMDB_queryPairs6.txt" };
		} else if (args[0].equals("KEGG")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_kegg?autoReconnect=true";
			candidateFilePath = new String[] { "/KEGG_queryPairs2.txt", "/KEGG_queryPairs3.txt",
					"/KEGG_queryPairs4.txt", "/KEGG_queryPairs5.txt", "/KEGG_queryPairs6.txt" };
		} else if (args[0].equals("Aminer")) {
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_aminer?autoReconnect=true";
			candidateFilePath = new String[] { "/Aminer_queryPairs2.txt", "/Aminer_queryPairs3.txt",
					"/Aminer_queryPairs4.txt", "/Aminer_queryPairs5.txt", "/Aminer_queryPairs6.txt" };
		} else {
			System.out.println("Error arguments");
			System.exit(1);
		}

		System.out.println("Loading graph...");
		// The graph is loaded once and shared by every run of every delta and file; only the
		// finder is rebuilt per run.
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		System.out.println("Commenced.");

		// Any strategy name other than BSC or PRN, including a misspelt one, falls back to PRN_1.
		PruningStrategy rningStrategy = null;
		if (args[1].equals("BSC")) {
			rningStrategy = PruningStrategy.BSC;
		} else if (args[1].equals("PRN")) {
			rningStrategy = PruningStrategy.PRN;
		} else {
			rningStrategy = PruningStrategy.PRN_1;
		}

		// With four or more arguments, args[2] is the starting delta and args[3] the index into
		// candidateFilePath to resume from; with fewer, args[2] is ignored and the job starts at
		// delta 2 on the first file.
		if (args.length >= 4) {
			FindingExperiments.continueJobFrom(candidateFilePath, rningStrategy, Integer.parseInt(args[2]),
					Integer.parseInt(args[3]), graphAgent, oracleAgent);
		} else {
			FindingExperiments.continueJobFrom(candidateFilePath, rningStrategy, 2, 0, graphAgent, oracleAgent);
		}
		
		for(String s:surpassLimitQueryList){
			System.out.println(s);
		}
	}

	/**
	 * Finishes the starting delta from file currentFileIndex onward, then runs every file for each
	 * larger delta up to 4. For example, delta 2 and index 3 cover files 3 and 4 at delta 2, then
	 * all five files at deltas 3 and 4. A file's medians are persisted only after all its groups
	 * finish.
	 */
	public static void continueJobFrom(String[] fileNames, PruningStrategy runingStrategy, int delta,
			int currentFileIndex, GraphAgent graphAgent, DatabaseOracleAgent oracleAgent) throws Exception {

		for (; currentFileIndex < fileNames.length; currentFileIndex++) {
			String filePath = fileNames[currentFileIndex];
			List<int[]> allQueryGroups = FindingExperiments
					.readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));

			List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<>();
			int countIn10000s = 0;
			queryLoop:
			for (int[] queryGroup : allQueryGroups) {
				List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
				for (int times = 0; times < 5; times++) {
					CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
					finder.setRuningStrategy(runingStrategy);
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
							delta, queryGroup);
					// A run that surpasses the limit drops the whole group, including runs already
					// finished, so nothing for it reaches allMiddleRuningInfo.
					if(finder.recorder.surpassLimit){
						surpassLimitQueryList.add(finder.recorder.queryEntityIDs);
						continue queryLoop;
					}
					
					runningInfos.add(finder.recorder.clone());
					// Clearing the oracle cache between repetitions keeps a run from reusing
					// answers cached by the one before.
					oracleAgent.clearCache();
				}

				// Sorting the five runs by running time puts the median at index 2; for times 40,
				// 10, 30, 20, 50 the kept run is the one with 30.
				Collections.sort(runningInfos, FindingExperiments.runingTimeCmp);
				AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
				runningInfos= null;
				allMiddleRuningInfo.add(middleRuningTimeBean);
				countIn10000s++;
				if (countIn10000s % 100 == 0) {
					System.out.println(countIn10000s);
				}
			}
			FindingExperiments.persistRecords(allMiddleRuningInfo);
			System.out.println("FileName:" + filePath + " diameter:" + delta);
		}

		// delta starts one above the resumed value and stops before 5, so these later passes
		// always cover every file.
		for (delta = delta + 1; delta < 5; delta++) {
			for (String filePath : fileNames) {
				List<int[]> allQueryGroups = FindingExperiments
						.readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
				List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<>();
				queryLoop:
				for (int[] queryGroup : allQueryGroups) {
					List<AlgLoggerBean> runningInfos = new ArrayList<>(5);
					for (int times = 0; times < 5; times++) {
						CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
						finder.setRuningStrategy(runingStrategy);
						finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent,
								delta, queryGroup);
						if(finder.recorder.surpassLimit){
							surpassLimitQueryList.add(finder.recorder.queryEntityIDs);
							continue queryLoop;
						}
						runningInfos.add(finder.recorder);
						oracleAgent.clearCache();
					}
					Collections.sort(runningInfos, FindingExperiments.runingTimeCmp);
					AlgLoggerBean middleRuningTimeBean = runningInfos.get(2).clone();
					runningInfos = null;
					allMiddleRuningInfo.add(middleRuningTimeBean);
				}
				FindingExperiments.persistRecords(allMiddleRuningInfo);
				System.out.println("FileName:" + filePath + " diameter:" + delta);
			}
		}
	}

	/**
	 * Orders loggers by ascending runingTime; equal times compare as 0 and, since Collections.sort
	 * is stable, keep their run order.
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
	 * Parses one query group per line as comma-separated integer IDs and returns at most 1000
	 * groups. The first line fixes the field count: longer lines are truncated, shorter ones throw
	 * ArrayIndexOutOfBoundsException, and a non-integer field throws NumberFormatException.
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
			// The size check comes after parsing, so the 1001st line is still parsed before the
			// loop stops.
			if (result.size() >= 1000) {
				break;
			}
			result.add(ids);
		}

		br.close();
		return result;
	}

	/**
	 * Adds one row per logger to a single batch and commits once after it executes; parameter
	 * positions follow the column list in the statement.
	 */
	public static void persistRecords(List<AlgLoggerBean> algLogs) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = conn
				.prepareStatement("INSERT `findingexperiment`(`query_entities`,`runing_stratege`,`query_entity_number`,`diameter`,`total_runing_time`,`semipath_combination_time`,`checking_time`,`construct_time`,`association_number`) values(?,?,?,?,?,?,?,?,?);");
		for (AlgLoggerBean bean : algLogs) {
			pstmt.setString(1, bean.queryEntityIDs);
			pstmt.setString(2, bean.runingStrategy.toString());
			pstmt.setInt(3, bean.queryEntityNumber);
			pstmt.setInt(4, bean.delta);

			pstmt.setLong(5, bean.runingTime);
			pstmt.setLong(6, bean.semipathCombinationTime);
			pstmt.setLong(7, bean.checkingTime);
			pstmt.setLong(8, bean.constructTime);

			pstmt.setInt(9, bean.validAssociationNumber);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}
}

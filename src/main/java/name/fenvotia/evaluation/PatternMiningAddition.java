/*
 * Measures, per association count, how long three pattern-mining variants of
 * CompatibleAssociationFinder take, and appends the averages to a CSV file. main reads
 * query-entity groups from a database table, grouped by association number, and keeps only the
 * numbers in its fixed target set. For each group it calls getExperimentTimeCost, which finds the
 * associations once and then times the prime, feature-keyed and skeleton-based mining methods
 * three times each, keeping the median. Groups that run out of memory are listed in an error file.
 * The static sql field must be set in main before getQueryEntities runs, because that method
 * prepares it.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class PatternMiningAddition {

	/**
	 * Source of query groups from the artificial table, limited to nonzero association counts and
	 * fixed run settings, in ascending count order.
	 */
	public static final String sqlAT = "SELECT `query_entities`,`association_number` FROM `findingexperiment_artificial` "
			+ "where `association_number`>0 and `diameter`=4 and `running_strategy`='PRN_1' and `oracle_location`='Memory' ORDER BY `association_number` asc;";
	public static final String sqlRD = "SELECT `query_entities`,`association_number` FROM `findingexperiment_11-21_copy` "
			+ "where `association_number`>0 and `diameter`=4 ORDER BY `association_number` asc;";
	/**
	 * The query getQueryEntities runs; main sets it from args[3], choosing sqlRD for "RD" and
	 * sqlAT for anything else.
	 */
	public static String sql;
	public static String dataset = "";

	/**
	 * Arguments are positional: args[0] dataset name for the configuration, args[1] tau, args[2]
	 * output prefix for the .csv and _error.csv files, args[3] table choice, and args[4] the
	 * lowest association number to process. Fewer than five arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		// Association numbers still to be measured; each is removed once its row is written, so
		// the loop can stop as soon as all are done.
		Set<Integer> awaitProcessingAssociaitonNumber = new HashSet<>();
		for (int id : new int[] { 185, 191, 230, 266, 307, 352, 418, 466,
				596,
				618,
				647,
				811,
				818,
				892,
				915,
				922, 
				1030,
				1038,
				1138,
				1425,
				1624,
				1710,
				1883,
				1912,
				1979, 
				2058, 
				2313,
				2480,
				2592,
				2626,
				2862,
				2993, 
				2996,
				3093,
				3130,
				3394,
				4244
		}) {
			awaitProcessingAssociaitonNumber.add(id);
		}
		int tau = Integer.valueOf(args[1]);
		// Results are appended, so reruns add rows to the same file, while the error file is
		// overwritten on each run.
		FileWriter resultWriter = new FileWriter(args[2] + ".csv", true);
		FileWriter fwError = new FileWriter(args[2] + "_error.csv");
		dataset = args[0];
		sql = "RD".equals(args[3]) ? sqlRD : sqlAT;
		int continueFlag = Integer.valueOf(args[4]);
		Configuration conf = Configuration.loadConf(dataset);
		// Must come after sql is assigned above, since getQueryEntities prepares that static
		// query.
		TreeMap<Integer, List<String>> queryEntityIdMap = getQueryEntities();
		Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(
				new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.thingId = conf.getThingId();
		RelationChecker checker = conf.getRelationChecker();
		HashMap<Integer,double[]> timeCostMap = new HashMap<>();
		System.out.println("started");
		System.out.println(Arrays.toString(args));
		System.out.println(queryEntityIdMap.keySet().toString());
		// TreeMap iteration runs in ascending association number, and the break on
		// associationLimit below relies on that order.
		for (Map.Entry<Integer, List<String>> entry : queryEntityIdMap.entrySet()) {
			int associationNumber = entry.getKey();
			//if exists associaiton number has not been accounted
			if (awaitProcessingAssociaitonNumber.isEmpty()) {
				break;
			} 
			
			if (!awaitProcessingAssociaitonNumber.contains(associationNumber)) {
				continue;
			}
			
			// Because keys ascend, once one number exceeds the finder's limit every later one does
			// too.
			if (associationNumber > finder.associationLimit) {
				break;
			}
			
			// continueFlag lets a run resume partway: for example, args[4]=1000 skips every target
			// below 1000 and starts at 1030.
			if (associationNumber < continueFlag) {
				continue;
			}
			List<String> queryEntityIdList = entry.getValue();
			// One running sum per measurement, using the index order documented on
			// getExperimentTimeCost.
			double[] avgTimeCost = { 0, 0, 0, 0, 0, 0, 0 };
			int effectiveCount = 0;
			System.out.println(associationNumber);
			for (String ids : queryEntityIdList) {
				int[] queryEntityIds = PatternMiningAddition.transformQueryEntityIds(ids);
				try {
					//evaluating time cost.
					long []timeCost = getExperimentTimeCost(tau, finder, graphAgent, oracleAgent, queryEntityIds, typeInfos, checker);
					avgTimeCost[0] += timeCost[0];
					avgTimeCost[1] += timeCost[1];
					avgTimeCost[2] += timeCost[2];
					avgTimeCost[3] += timeCost[3];
					avgTimeCost[4] += timeCost[4];
					avgTimeCost[5] += timeCost[5];
					avgTimeCost[6] += timeCost[6];
					effectiveCount += 1;
				} catch (Throwable e) {
					// A group that runs out of memory is recorded by its id string and left out of
					// the average; other failures are only printed.
					if (e instanceof OutOfMemoryError) {
						fwError.write(ids + "\n");
						fwError.flush();
					} else {
						e.printStackTrace();
					}
				}
			}
			// If every group failed, no row is written and the number stays in the awaited set.
			if (effectiveCount == 0) {
				continue;
			}
			// Divides by the successful runs only: sums of 300 over 2 successes give 150.
			avgTimeCost[0] /= effectiveCount;
			avgTimeCost[1] /= effectiveCount;
			avgTimeCost[2] /= effectiveCount;
			avgTimeCost[3] /= effectiveCount;
			avgTimeCost[4] /= effectiveCount;
			avgTimeCost[5] /= effectiveCount;
			avgTimeCost[6] /= effectiveCount;
			
			timeCostMap.put(associationNumber, avgTimeCost);
			resultWriter.write(
					associationNumber + ","
					+ avgTimeCost[0] + ","
					+ avgTimeCost[1] + ","
					+ avgTimeCost[2] + ","
					+ avgTimeCost[3] + ","
					+ avgTimeCost[4] + ","
					+ avgTimeCost[5] + ","
					+ avgTimeCost[6] + "\n"
			);
			resultWriter.flush();
			awaitProcessingAssociaitonNumber.remove(associationNumber);
		}
		fwError.flush();
		fwError.close();
		resultWriter.close();
	}

	/**
	 * Median of three runs for each measurement:
	 * [0] prime based partition time
	 * [1] feature based subgrouping time
	 * [2] feature based frequency checking time
	 * [3] feature based partition mining time
	 * [4] skeleton based subgrouping time 
	 * [5] skeleton based frequency checking time 
	 * [6] skeleton based partition mining time
	 */
	private static long[] getExperimentTimeCost(int tau, CompatibleAssociationFinder finder, GraphAgent graphAgent,
			OracleAgent oracleAgent, int[] queryEntityIds, Map<Integer, ArrayList<Integer>> typeInfos,
			RelationChecker checker) {
		// Boxed copy of the ids, because the mining methods take them as a list.
		ArrayList<Integer> queryEntityIdsList = new ArrayList<>();
		for (int id : queryEntityIds) {
			queryEntityIdsList.add(id);
		}
		// Associations are found once and reused for every timed run below, so the search itself
		// is not part of any measurement.
		List<AssociationTree> associations = finder.runAlgScalable(
				AssociationNode.NodeConstructStrategy.ANVANCED, 
				graphAgent,
				oracleAgent, 
				4, 
				queryEntityIds
				);
		ArrayList<Long> timeCostPrimePartition = new ArrayList<>();
		ArrayList<Long> timeCostListFeaturePartitionSubgroupCountingTime = new ArrayList<>();
		ArrayList<Long> timeCostListFeaturePartitionFrequenceCheckingTime = new ArrayList<>();
		ArrayList<Long> timeCostListFeaturePartitionPartitionMiningTime = new ArrayList<>();
		ArrayList<Long> timeCostListSkeletionPartitionSubgroupCountingTime = new ArrayList<>();
		ArrayList<Long> timeCostListSkeletionPartitionFrequenceCheckingTime = new ArrayList<>();
		ArrayList<Long> timeCostListSkeletionPartitionPartitionMiningTime = new ArrayList<>();
		
		// Three repetitions, so index 1 after sorting is the median: runs of 12, 9 and 15 ms sort
		// to 9, 12, 15 and give 12.
		for (int i = 0; i < 3; ++i) {
			// Prime-based mining is timed only for tau up to 10. For larger tau a zero is recorded
			// instead, so the list still holds three values and its median is 0.
			if (tau <= 10) {
				long startStub, primeStub;
				startStub = System.currentTimeMillis();
				// Each call gets a fresh iterator because one pass uses an iterator up.
				finder.advancedFrequentAssociationPatternPrimeMap(
						associations.iterator(),
						tau, 
						typeInfos,
						queryEntityIdsList,
						checker
				);
				primeStub = System.currentTimeMillis();
				timeCostPrimePartition.add(primeStub - startStub);
			} else {
				timeCostPrimePartition.add(0l);
			}
			finder.advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey(
					associations.iterator(),
					tau, 
					typeInfos,
					queryEntityIdsList,
					checker
			);
			// The two feature- and skeleton-based methods report their phase times through
			// finder.recorder rather than being timed here. The recorder is reset after each read,
			// so the next method's figures are its own.
			timeCostListFeaturePartitionSubgroupCountingTime.add(finder.recorder.subgroupCountingTime);
			timeCostListFeaturePartitionFrequenceCheckingTime.add(finder.recorder.frequenceCheckingTime);
			timeCostListFeaturePartitionPartitionMiningTime.add( finder.recorder.partitionMiningTime);
			finder.resetRecorder();
			finder.advancedFrequentAssociationPatternCategoryAndFilterMap(
					associations.iterator(),
					tau, 
					typeInfos,
					queryEntityIdsList,
					checker
			);
			timeCostListSkeletionPartitionSubgroupCountingTime.add(finder.recorder.subgroupCountingTime);
			timeCostListSkeletionPartitionFrequenceCheckingTime.add(finder.recorder.frequenceCheckingTime);
			timeCostListSkeletionPartitionPartitionMiningTime.add(finder.recorder.partitionMiningTime);
			finder.resetRecorder();
		}
		Collections.sort(timeCostPrimePartition);
		Collections.sort(timeCostListFeaturePartitionSubgroupCountingTime);
		Collections.sort(timeCostListFeaturePartitionFrequenceCheckingTime);
		Collections.sort(timeCostListFeaturePartitionPartitionMiningTime);
		Collections.sort(timeCostListSkeletionPartitionSubgroupCountingTime);
		Collections.sort(timeCostListSkeletionPartitionFrequenceCheckingTime);
		Collections.sort(timeCostListSkeletionPartitionPartitionMiningTime);
		long []result = new long[7];
		result[0] = timeCostPrimePartition.get(1);
		result[1] = timeCostListFeaturePartitionSubgroupCountingTime.get(1);
		result[2] = timeCostListFeaturePartitionFrequenceCheckingTime.get(1);
		result[3] = timeCostListFeaturePartitionPartitionMiningTime.get(1);
		result[4] = timeCostListSkeletionPartitionSubgroupCountingTime.get(1);
		result[5] = timeCostListSkeletionPartitionFrequenceCheckingTime.get(1);
		result[6] = timeCostListSkeletionPartitionPartitionMiningTime.get(1);
		return result;
	}

	/**
	 * Parses a comma-separated id string: "12,34,56" gives {12,34,56}. Parts are not trimmed, so a
	 * space or an empty part throws NumberFormatException.
	 */
	public static int[] transformQueryEntityIds(String ids) {
		String[] parts = ids.split(",");
		int[] result = new int[parts.length];

		for (int i = 0; i < parts.length; ++i) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

	/**
	 * Groups the query-entity strings by association number. Rows that share a number keep their
	 * result-set order within the list, and the TreeMap orders the keys ascending.
	 */
	public static TreeMap<Integer, List<String>> getQueryEntities() throws Exception {
		TreeMap<Integer, List<String>> result = new TreeMap<>();
		Connection conn = DbUtils.newInstance().getConnectin();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String queryEntityIds = rs.getString(1);
			Integer associationNumber = rs.getInt(2);
			List<String> queryEntityIdList = result.get(associationNumber);
			if (queryEntityIdList == null) {
				queryEntityIdList = new ArrayList<>();
			}
			queryEntityIdList.add(queryEntityIds);
			result.put(associationNumber, queryEntityIdList);
		}
		rs.close();
		pstmt.close();
		conn.close();
		return result;
	}

	/**
	 * Reads lines of the form "instance type", separated by a single space, and collects every
	 * type per instance: lines "5 1" and "5 7" give 5 -> [1, 7]. A line with fewer than two parts
	 * throws, and the reader closes the stream when done.
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream inputStream) throws Exception {
		Map<Integer, ArrayList<Integer>> map = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			String line = "";
			while ((line = br.readLine()) != null) {
				String[] parts = line.split(" ");
				Integer instance = Integer.valueOf(parts[0]);
				Integer type = Integer.valueOf(parts[1]);
				ArrayList<Integer> instanceTypes = map.get(instance);
				if (instanceTypes == null) {
					instanceTypes = new ArrayList<>();
				}
				instanceTypes.add(type);
				map.put(instance, instanceTypes);
			}
		}
		return map;
	}
}

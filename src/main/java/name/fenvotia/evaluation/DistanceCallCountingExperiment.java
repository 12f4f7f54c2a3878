/*
 * Counts how often the association finder calls the distance oracle under the PRN and PRN_1
 * pruning strategies, and stores the counts in the distance_counting_experiment table. main sets
 * the static DbUtils.url and five query-group resources from the dataset name in args[0], loads
 * the graph into memory and hands off to continueJobFrom. That method runs every query group once
 * per strategy for each file and diameter, collecting finder.recorder after each run.
 * persistRecords writes the collected beans to the database in batches.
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
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;

import org.jgrapht.graph.DirectedMultigraph;

public class DistanceCallCountingExperiment {
	
	/**
	 * The five placeholders are filled by persistRecords in order: delta, query entity count,
	 * strategy code from StrategyParaphraser, the entity id string, and oracleQueryTime, which
	 * lands in the distance_call column.
	 */
	public static String sql = "insert `distance_counting_experiment`(`diameter`,`query_entity_number`,`runing_strategy`,`query_entities`,`distance_call`) values (?,?,?,?,?);";
	
	public static void main(String[] args) throws Exception{
		System.out.println(Arrays.toString(args));
		if(args==null || args.length==0){
			System.out.println("Error arguments");
			System.exit(1);
		}
		String[] candidateFilePath = null;
		// Each dataset has five resources, suffixed 2 to 6; an unrecognised name exits with status
		// 1, as missing arguments do.
		if (args[0].equals("DBPedia201510")){
			DbUtils.url = "jdbc:mysql://203.0.113.10:3306/dbpedia2015-10?autoReconnect=true";
			candidateFilePath = new String[]{"/DBPedia2015-10_queryPairs2.txt","/DBPedia2015-10_queryPairs3.txt","/DBPedia2015-10_queryPairs4.txt","/DBPedia2015-10_queryPairs5.txt","/DBPedia2015-10_queryPairs6.txt"};
		}else if (args[0].equals("LinkedMDB")){
			DbUtils.url = "jdbc:mysql://203.0.113.10:3306/linkedmdb?autoReconnect=true";
			candidateFilePath = new String[]{"/LinkedMDB_queryPairs2.txt","/LinkedMDB_queryPairs3.txt","/LinkedMDB_queryPairs4.txt","/LinkedMDB_queryPairs5.txt","/LinkedMDB_queryPairs6.txt"};
		}else if (args[0].equals("KEGG")){
			DbUtils.url = "jdbc:mysql://203.0.113.10:3306/kegg?autoReconnect=true";
			candidateFilePath = new String[]{"/KEGG_queryPairs2.txt","/KEGG_queryPairs3.txt","/KEGG_queryPairs4.txt","/KEGG_queryPairs5.txt","/KEGG_queryPairs6.txt"};
		}else if (args[0].equals("Aminer")){
			DbUtils.url = "jdbc:mysql://203.0.113.10:3306/aminer?autoReconnect=true";
			candidateFilePath = new String[]{"/Aminer_queryPairs2.txt","/Aminer_queryPairs3.txt","/Aminer_queryPairs4.txt","/Aminer_queryPairs5.txt","/Aminer_queryPairs6.txt"};
		}else{
			System.out.println("Error arguments");
			System.exit(1);
		}
		System.out.println(sql);
		
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		System.out.println("Commenced.");
		// args[1] and args[2] resume a run at a diameter and an index into the file array; for
		// example, "KEGG 3 2" starts with KEGG_queryPairs4.txt at diameter 3. Unless both are
		// given, the run starts at diameter 2 with the first file.
		if (args.length>=3)
			continueJobFrom(candidateFilePath, Integer.parseInt(args[1]), Integer.parseInt(args[2]), graphAgent, oracleAgent, finder);
		else
			continueJobFrom(candidateFilePath, 2, 0, graphAgent, oracleAgent, finder);
	}
	
	/**
	 * Trace: delta 3 with index 2 runs files 2 to 4 at diameter 3, then all five files at diameter
	 * 4. The second loop stops before 5, so a start at diameter 4 or more runs only the first
	 * part.
	 */
	public static void continueJobFrom(String[] fileNames, int delta, int currentFileIndex, GraphAgent graphAgent, DatabaseOracleAgent oracleAgent, CompatibleAssociationFinder finder) throws Exception{
		// finish the remaining files of the given diameter, then run all files for each larger diameter
		for (;currentFileIndex<fileNames.length;currentFileIndex++){
			String filePath = fileNames[currentFileIndex];
			List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
			List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
			for (int[] queryGroup:allQueryGroups){
				// The finder is shared, so the strategy is set before each run; PRN and then PRN_1
				// run on the same group, so records come in pairs.
				finder.setRuningStrategy(PruningStrategy.PRN);
				finder.runAlg(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
				// recorder is read right after each run, so each entry holds the record of the run
				// just finished.
				allMiddleRuningInfo.add(finder.recorder);
				finder.setRuningStrategy(PruningStrategy.PRN_1);
				finder.runAlg(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
				allMiddleRuningInfo.add(finder.recorder);
				// With two records per group, this flushes about every 500 groups, which keeps the
				// pending list bounded.
				if (allMiddleRuningInfo.size()>=1000){
					persistRecords(allMiddleRuningInfo);
					allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
				}
			}
			// Writes what is left after the file ends; on an empty list the batch has no rows.
			persistRecords(allMiddleRuningInfo);
			System.out.println("FileName:"+filePath+" diameter:"+delta);
		}
		delta++;
		for (;delta<5;delta++){
			// Each later diameter rereads every resource from its start.
			for (String filePath:fileNames){
				List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
				List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
				for (int[] queryGroup:allQueryGroups){
					finder.setRuningStrategy(PruningStrategy.PRN);
					finder.runAlg(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
					allMiddleRuningInfo.add(finder.recorder);
					finder.setRuningStrategy(PruningStrategy.PRN_1);
					finder.runAlg(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
					allMiddleRuningInfo.add(finder.recorder);
					if (allMiddleRuningInfo.size()>=1000){
						persistRecords(allMiddleRuningInfo);
						allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
					}
				}
				persistRecords(allMiddleRuningInfo);
				System.out.println("FileName:"+filePath+" diameter:"+delta);
			}
		}
	}
	
	/**
	 * Reads one comma-separated id group per line. The first line's field count fixes the length,
	 * so later lines must have at least that many fields and any extra fields are ignored; for
	 * example, the first line "4,9" followed by "1,2,3" gives [4,9] and [1,2].
	 */
	public static List<int[]> readingQueryGroup(InputStream is) throws Exception{
		List<int[]> result = new ArrayList<int[]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		int length = 0;
		while ( (line = br.readLine())!= null ){
			String[] ss = line.split(",");
			// the first line fixes the group size for the whole file
			length = length==0?ss.length:length;
			int[] ids = new int[length];
			for(int i=0;i<length;i++){
				ids[i] = Integer.valueOf(ss[i]);
			}
			result.add(ids);
		}
		br.close();
		return result;
	}
	
	/**
	 * Opens a new connection on each call and turns auto-commit off, so all rows from one call go
	 * in as one batch under one commit.
	 */
	public static void persistRecords(List<AlgLoggerBean> algLogs) throws Exception{
		Connection conn  = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// diameter-query_entity_number-strategy-queryEntityIds-oracleQueryTime
		for(AlgLoggerBean bean: algLogs){
			pstmt.setInt(1, bean.delta);
			pstmt.setInt(2, bean.queryEntityNumber);
			pstmt.setInt(3, StrategyParaphraser(bean.runingStrategy));
			pstmt.setString(4, bean.queryEntityIDs);
			pstmt.setInt(5, bean.oracleQueryTime);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
		return;
	}
	
	/**
	 * Maps the strategy to the code stored in runing_strategy: PRN gives 0, PRN_1 gives 1, and any
	 * other strategy gives -1.
	 */
	public static int StrategyParaphraser(PruningStrategy runingStrategy){
		if (runingStrategy.equals(PruningStrategy.PRN))
			return 0;
		if (runingStrategy.equals(PruningStrategy.PRN_1))
			return 1;
		return -1;
	}
}

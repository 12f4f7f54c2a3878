/*
 * Runs the association finder with the BSC pruning strategy over the query-pair resource files of
 * the dataset named in args[0], and writes each group's association count back into MySQL. main
 * sets the database URL and the file list, loads the graph into memory, creates a database oracle
 * agent and calls continueJobFrom. Each file's groups run with a new finder each, their recorders
 * are collected, and persistRecords writes them as one batch per file.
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

public class AssociationNumberInserter {

	public static void main(String[] args) throws Exception {
		System.out.println(Arrays.toString(args));
		
		// The program exits with status 1 when arguments are missing or the dataset name is not
		// recognized, so candidateFilePath is non-null after the if/else chain.
		if(args == null || args.length == 0){
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		String[] candidateFilePath = null;
		DbUtils.password = "<DB_PASSWORD>";
		DbUtils.username = "dbuser";
		
		if(args[0].equals("DBPedia")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
			candidateFilePath = new String[]{"/DBPedia2015-10_queryPairs2.txt", "/DBPedia2015-10_queryPairs3.txt", "/DBPedia2015-10_queryPairs4.txt", "/DBPedia2015-10_queryPairs5.txt", "/DBPedia2015-10_queryPairs6.txt"};;
		}
		else if(args[0].equals("LinkedMDB")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
			candidateFilePath = new String[]{"/LinkedMDB_queryPairs2.txt", "/LinkedMDB_queryPairs3.txt", "/LinkedMDB_queryPairs4.txt", "/LinkedMDB_queryPairs5.txt", "/LinkedMDB_queryPairs6.txt"};
		}
		else if(args[0].equals("KEGG")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_kegg?autoReconnect=true";
			candidateFilePath = new String[]{"/KEGG_queryPairs2.txt", "/KEGG_queryPairs3.txt", "/KEGG_queryPairs4.txt", "/KEGG_queryPairs5.txt", "/KEGG_queryPairs6.txt"};
		}
		else if(args[0].equals("Aminer")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_aminer?autoReconnect=true";
			candidateFilePath = new String[]{"/Aminer_queryPairs2.txt", "/Aminer_queryPairs3.txt", "/Aminer_queryPairs4.txt", "/Aminer_queryPairs5.txt", "/Aminer_queryPairs6.txt"};
		}
		else{
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		System.out.println("Commenced.");
		
		PruningStrategy rningStrategy = PruningStrategy.BSC;
		// Resuming needs both args[1] (diameter) and args[2] (file index). With only two arguments
		// the second is ignored and the job starts at diameter 2, file 0. Non-numeric values throw
		// NumberFormatException.
		if(args.length>=3){
			continueJobFrom(candidateFilePath, rningStrategy, Integer.parseInt(args[1]), Integer.parseInt(args[2]), graphAgent, oracleAgent);
		}
		else{
			continueJobFrom(candidateFilePath, rningStrategy, 2, 0, graphAgent, oracleAgent);
		}
	}
	
	/**
	 * Runs the files from currentFileIndex onward at delta, then all files at each larger delta
	 * through 4. For example, delta 2 with index 3 runs files 3 and 4 at diameter 2, then all five
	 * at 3 and again at 4. Results are written after each file, so a failure loses only the file
	 * in progress.
	 */
	public static void continueJobFrom(String[] fileNames, PruningStrategy runingStrategy, int delta, int currentFileIndex, GraphAgent graphAgent, DatabaseOracleAgent oracleAgent) throws Exception{
		for(int fileIndex = currentFileIndex; fileIndex < fileNames.length; ++fileIndex){
			String filePath = fileNames[fileIndex];
			List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
			
			List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
			for(int[] queryGroup: allQueryGroups){
				// Each group gets its own finder, unlike the single shared finder in the
				// artificial inserter, and its recorder is kept until the whole file's batch is
				// written.
				CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
				finder.setRuningStrategy(runingStrategy);
				finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
				allMiddleRuningInfo.add(finder.recorder);
			}
			
			persistRecords(allMiddleRuningInfo);
			System.out.println("FileName:"+filePath+" diameter:"+delta);
		}
		
		for(int middleDelta = delta+1; middleDelta < 5; ++middleDelta){
			for(String filePath: fileNames){
				List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
				
				List<AlgLoggerBean> allMiddleRuningInfo = new ArrayList<AlgLoggerBean>();
				for(int[] queryGroup: allQueryGroups){
					CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
					finder.setRuningStrategy(runingStrategy);
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, middleDelta, queryGroup);
					allMiddleRuningInfo.add(finder.recorder);
				}
				
				persistRecords(allMiddleRuningInfo);
				System.out.println("FileName:"+filePath+" diameter:"+middleDelta);
			}
		}
	}
	
	/**
	 * Uses the same line format as the other readers: the first line sets the group length and
	 * shorter later lines throw. At most 1000 groups are kept, and the line after them is still
	 * parsed before the loop stops.
	 */
	public static List<int[]> readingQueryGroup(InputStream is) throws Exception{
		List<int[]> result = new ArrayList<int[]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
		String line = "";
		int length = 0;
		while((line = br.readLine())!=null){
			String[] ss = line.split(",");
			length = (length!=0)? length: ss.length;
			int[] ids = new int[length];
			
			for(int i = 0; i < length; ++i){
				ids[i] = Integer.valueOf(ss[i]);
			}
			
			if(result.size() >= 1000) break;
			
			result.add(ids);
		}
		
		br.close();
		return result;
	}
	
	/**
	 * Writes all of one file's results as a single JDBC batch in one transaction, so the file's
	 * updates commit together, and if executeBatch throws, nothing is committed here. Parameters
	 * are bound in placeholder order, and addBatch records the current set for each bean.
	 */
	public static void persistRecords(List<AlgLoggerBean> algLogs) throws Exception{
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		
		PreparedStatement pstmt = conn.prepareStatement("update `findingexperiment` set `association_number`=? where `query_entities`=? and `diameter`=?;");
		
		for(AlgLoggerBean bean: algLogs){
			pstmt.setInt(1, bean.validAssociationNumber);
			pstmt.setString(2, bean.queryEntityIDs);
			pstmt.setInt(3, bean.delta);
			
			pstmt.addBatch();
		}
		
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}

}

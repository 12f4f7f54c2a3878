/*
 * Runs the scalable association finder over query groups read from classpath files, one finder per
 * group, for a sequence of diameters. main picks five query files by the dataset name in args[0]
 * and a pruning strategy by args[1], loads the graph from the database, and hands off to
 * continueJobFrom, which can resume from a given diameter and file index. readingQueryGroup parses
 * each file, and persistRecords writes logged runs in one batch.
 */
package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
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
import name.fenvotia.evaluation.FindingExperiments;

import org.jgrapht.graph.DirectedMultigraph;

public class OOMTest {

	public static void main(String[] args)throws Exception{
		System.out.println(Arrays.toString(args));
		if(args == null){
			System.out.println("Error arguments");
			System.exit(1);
		}
		String[] candidateFilePath = null;
		if(args[0].equals("DBPedia")){
			candidateFilePath = new String[]{
					"/DBPediaArtificialQuery1.txt",
					"/DBPediaArtificialQuery2.txt",
					"/DBPediaArtificialQuery3.txt",
					"/DBPediaArtificialQuery4.txt",
					"/DBPediaArtificialQuery5.txt",
			};
		}else if(args[0].equals("LinkedMDB")){
			candidateFilePath = new String[]{
					"/LinkedMDB_queryPairs2.txt",
					"/LinkedMDB_queryPairs3.txt",
					"/LinkedMDB_queryPairs4.txt",
					"/LinkedMDB_queryPairs5.txt",
					"/LinkedMDB_queryPairs6.txt",
			};
		}else if(args[0].equals("KEGG")){
			candidateFilePath = new String[]{
					"/KEGG_queryPairs2.txt",
					"/KEGG_queryPairs3.txt",
					"/KEGG_queryPairs4.txt",
					"/KEGG_queryPairs5.txt",
					"/KEGG_queryPairs6.txt",
			};
		}else if(args[0].equals("Aminer")){
			candidateFilePath = new String[]{
					"/Aminer_queryPairs2.txt",
					"/Aminer_queryPairs3.txt",
					"/Aminer_queryPairs4.txt",
					"/Aminer_queryPairs5.txt",
					"/Aminer_queryPairs6.txt",
			};
		}else{
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		/* initialize */
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		System.out.println("Commenced.");
		// BSC and PRN are matched exactly; any other text in args[1] falls through to PRN_1.
		PruningStrategy rningStrategy = null;
		
		if(args[1].equals("BSC")){
			rningStrategy = PruningStrategy.BSC;
		}else if(args[1].equals("PRN")){
			rningStrategy = PruningStrategy.PRN;
		}else{
			rningStrategy = PruningStrategy.PRN_1;
		}
		// args[2] is the starting diameter and args[3] the starting file index, used only when
		// both are given; otherwise the run starts at diameter 2 with the first file.
		if(args.length >= 4){
			continueJobFrom(candidateFilePath, rningStrategy, Integer.parseInt(args[2]), Integer.parseInt(args[3]),graphAgent, oracleAgent);
		}else{
			continueJobFrom(candidateFilePath, rningStrategy, 2, 0,graphAgent, oracleAgent);
		}
	}
	
	
	/**
	 * Finishes the current diameter from currentFileIndex on, then runs every file for each higher
	 * diameter below 5. With delta 3 and index 2, files 2 to 4 run at diameter 3, then all five
	 * run at 4. The defaults 2 and 0 run all files at 2, 3 and 4. A delta of 4 or more stops after
	 * the first pass.
	 */
	public static void continueJobFrom(String[] fileNames, PruningStrategy runingStrategy, int delta, int currentFileIndex, GraphAgent graphAgent, DatabaseOracleAgent oracleAgent)throws Exception{
		/* a mark, in order to continue running from current alg */
		for(; currentFileIndex < fileNames.length; currentFileIndex++){
			
		String filePath = fileNames[currentFileIndex];
		/* read reset entity ids */
		List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
		
		int countIn10000s = 0;
		for(int[] queryGroup : allQueryGroups){
			// Each group gets a new finder, so nothing a finder records carries over to the next
			// group.
			CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
			finder.setRuningStrategy(runingStrategy);
			finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
			countIn10000s++;
			if((countIn10000s % 100) == 0){
				System.out.println(countIn10000s);
			}
		}
		System.out.println("FileName:" + filePath + " diameter:" + delta);
		} 
		
		// The first loop has already covered the starting diameter, so the full passes begin one
		// above it.
		delta++;
		for(; delta < 5; delta++){
		for(String filePath : fileNames){
			List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
			for(int[] queryGroup : allQueryGroups){
				CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
				finder.setRuningStrategy(runingStrategy);
				finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
			}
			System.out.println("FileName:" + filePath + " diameter:" + delta);
		}
		}
	}
	
	public static Comparator<AlgLoggerBean> runingTimeCmp = new Comparator<AlgLoggerBean>() {
		// Orders logs by ascending runingTime; comparing the values rather than subtracting them
		// avoids overflow when a long difference is cast to int.
		public int compare(AlgLoggerBean o1, AlgLoggerBean o2) {
			if(o1.runingTime < o2.runingTime){
				return -1;
			}else if(o1.runingTime > o2.runingTime){
				return 1;
			}else{
				return 0;
			}
		}
	};
	
	
	public static List<int[]> readingQueryGroup(InputStream is)throws Exception{
		List<int[]> result = new ArrayList<int[]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		int length = 0;
		while((line = br.readLine())!=null){
			String[] ss = line.split(",");
			// The first line fixes the field count for the whole file. A later line with extra
			// fields is cut to that length, and one with fewer fields makes ss[i] throw
			// ArrayIndexOutOfBoundsException.
			length = (length==0)?ss.length:length;
			int[] ids = new int[length];
			for(int i=0;i<length;i++){
				ids[i] = Integer.valueOf(ss[i]);
			}
			
			result.add(ids);
			
			// Reading stops after 1000 groups, so longer files are only partly used.
			if(result.size() >= 1000){
				break;
			}
		}
		br.close();
		return result;
	}
	
	
	public static void persistRecords(List<AlgLoggerBean> algLogs) throws Exception{
		
		Connection conn = DbUtils.newInstance().getConnectin();
		// With auto-commit off, the batched inserts become visible together at the single commit
		// below.
		conn.setAutoCommit(false);
		// The placeholders follow the column order: query entity ids, strategy name, entity count,
		// diameter, then the four timing values.
		PreparedStatement pstmt = conn.prepareStatement("INSERT `findingexperiment`(`query_entities`,`runing_stratege`,`query_entity_number`,`diameter`,`total_runing_time`,`semipath_combination_time`,`checking_time`,`construct_time`) values(?,?,?,?,?,?,?,?);");
		for(AlgLoggerBean bean : algLogs){
			pstmt.setString(1, bean.queryEntityIDs);
			pstmt.setString(2, bean.runingStrategy.toString());
			pstmt.setInt(3, bean.queryEntityNumber);
			pstmt.setInt(4, bean.delta);
			pstmt.setLong(5, bean.runingTime);
			pstmt.setLong(6, bean.semipathCombinationTime);
			pstmt.setLong(7, bean.checkingTime);
			pstmt.setLong(8, bean.constructTime);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}

}

/*
 * Recomputes association counts for artificial query groups and writes each count into a MySQL
 * table, one update per group. main chooses the database URL, the query resource files and the
 * oracle directory from args[0]. It then loads the graph and an in-memory oracle and starts
 * continueJobFrom at diameter 2 and file 0. continueJobFrom runs one shared finder over every
 * group and hands its recorder to persistRecords after each run.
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

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;

import org.jgrapht.graph.DirectedMultigraph;

public class ArtificialAssociationNumberInserter {
	/**
	 * persistRecords fills the placeholders in this order: association number, query entity ID
	 * string, diameter. An update that matches no row changes nothing and raises no error.
	 */
	public static String sql = "update `findingexperiment_artificial_database_oracle` set `association_number`=? where `query_entities`=? and `diameter`=?;";

	public static void main(String[] args) throws Exception {
		System.out.println(Arrays.toString(args));
		
		// The program exits with status 1 when arguments are missing or, below, when the dataset
		// name is not recognized. Past these checks, candidateFilePath and oracleDir are therefore
		// non-null.
		if(args == null || args.length == 0){
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		String[] candidateFilePath = null;
		DbUtils.password = "<DB_PASSWORD>";
		DbUtils.username = "dbuser";
		String oracleDir = null;
		
		if(args[0].equals("DBPedia")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
			candidateFilePath = new String[]{"/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt", "/DBPediaArtificialQuery3.txt", "/DBPediaArtificialQuery4.txt", "/DBPediaArtificialQuery5.txt"};
			oracleDir = "./DBPedia2015-10";
		}
		else if(args[0].equals("LinkedMDB")){
			DbUtils.url = "jdbc:mysql://localhost:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
			candidateFilePath = new String[]{"/LinkedMDBArtificialQuery1.txt", "/LinkedMDBArtificialQuery2.txt", "/LinkedMDBArtificialQuery3.txt", "/LinkedMDBArtificialQuery4.txt", "/LinkedMDBArtificialQuery5.txt"};
			oracleDir = "./LinkedMDB";
		}
		else{
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		System.out.println(sql);
		
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		OracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build(oracleDir));
		
		continueJobFrom(candidateFilePath, 2, 0, graphAgent, oracleAgent, finder);
	}
	
	/**
	 * Resumes a job: it runs the files from currentFileIndex to the end at the given delta, then
	 * every file at each larger delta up to 4. For example, delta 3 with index 2 runs files 2..4
	 * at diameter 3, then files 0..4 at diameter 4. A delta of 4 or more runs only the first loop.
	 */
	public static void continueJobFrom(String[] fileNames, int delta, int currentFileIndex, GraphAgent graphAgent, OracleAgent oracleAgent, CompatibleAssociationFinder finder) throws Exception{
		for(int fileIndex = currentFileIndex; fileIndex < fileNames.length; ++fileIndex){
			String filePath = fileNames[fileIndex];
			List<int[]> allQueryGroups = readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));
			
			for(int[] queryGroup: allQueryGroups){
				// The same finder is reused for every group, so its recorder is written right
				// after each run and before the next one starts.
				finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
				
				persistRecords(finder.recorder);
			}
			System.out.println("FileName:"+filePath+" diameter:"+delta);
		}
		
		for(int middleDelta = delta+1; middleDelta < 5; ++middleDelta){
			for(String filePath: fileNames){
				// The files are read again for each diameter, and the groups are not kept between
				// passes.
				List<int[]> allQueryGroups = readingQueryGroup(FindingExperimentsArtificial.class.getResourceAsStream(filePath));
				
				for(int[] queryGroup: allQueryGroups){
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, middleDelta, queryGroup);
					
					persistRecords(finder.recorder);
				}
				System.out.println("FileName:"+filePath+" diameter:"+middleDelta);
			}
		}
	}
	
	/**
	 * Parses one comma-separated integer group per line, and the first line sets the group length.
	 * Unlike the other readers, it has no 1000-group limit, so every line becomes a group.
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
			
			result.add(ids);
		}
		
		br.close();
		return result;
	}
	
	/**
	 * Opens a new connection for each record and commits the single update in its own transaction.
	 * try-with-resources closes the statement and the connection even when the update throws.
	 */
	public static void persistRecords(AlgLoggerBean bean) throws Exception{
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			conn.setAutoCommit(false);
			
			try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
				
				pstmt.setInt(1, bean.validAssociationNumber);
				pstmt.setString(2, bean.queryEntityIDs);
				pstmt.setInt(3, bean.delta);
				
				pstmt.executeUpdate();
				conn.commit();
			}
		}
	}
}

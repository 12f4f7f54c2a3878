/*
 * Times three pruning strategies of AssociationFinder on stored query sets and writes the results
 * to a database. main builds an in-memory graph from the directory in args[0], takes delta from
 * args[1], and calls run for sets of two to five query entities. run loads the matching sets from
 * table experiment1 and runs each strategy five times per set, clearing the oracle cache before
 * every run. It then stores the fourth-smallest of each strategy's five times in experiment2. The
 * static log must be set by main before run is used.
 */
package name.fenvotia.algbeta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * 实验二<br>
 * 比较 BSC、PRN-1 和 PRN 策略的运行时间<br>
 *
 */
public class ExperimentMain2Beta {
	public static int DBPEDIAMAX = 4338776;
	public static int LINKEDMDBMAX = 1327069;
	public static Logger log = null;
	
	/**
	 * Returns null, after printing the trace, when no connection can be obtained.
	 */
	public static Connection getPersistConnection() {
		try {
			return	DbUtils.newInstance().getConnectin();
		}	catch	(Exception	e)	{
			e.printStackTrace();
		}
		return	null;
	}
	
	public static void main(String[] args) throws Exception {
		log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
		log.setLevel(Level.INFO);
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(args[0], true);
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		int delta = Integer.parseInt(args[1]);
		int queryEntityNumber ;

		for(queryEntityNumber = 2; queryEntityNumber <= 5; queryEntityNumber++) {
			run(graphAgent, oracleAgent, delta, queryEntityNumber);
		}	
	}
	
	public static void run(GraphAgent graphAgent, DatabaseOracleAgent oracleAgent, int delta, int queryEntityNumber) throws Exception{
		int[] queryEntities = new int[queryEntityNumber];
		ArrayList<Long> PRNTimes;
		ArrayList<Long> PRN_1Times;
		ArrayList<Long> BSCTimes;
		int[][] queryEntitiesAll = getAllqueryEntities(delta, queryEntityNumber);
		int i = 0;
		while(i < queryEntitiesAll.length) {
			if(i%10 == 0){
				log.info("queryEntityNumber: " + queryEntityNumber + " i is " + i + "\n");
			}
			System.out.println("queryEntityNumber: " + queryEntityNumber + " i is " + i + "\n");
			queryEntities = queryEntitiesAll[i];
			
			try {
				AssociationFinder finder = new AssociationFinder();
				
				PRNTimes = new ArrayList<Long>();
				
				// Clearing the cache before each run keeps answers cached by an earlier run from
				// shortening the next run's time.
				for(int j = 0; j < 5; j++){
					finder.setRuningStrategy(PruningStrategy.PRN);
					oracleAgent.clearCache();
					finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
					PRNTimes.add(finder.recorder.runingTime);
				}
				Collections.sort(PRNTimes);

				PRN_1Times = new ArrayList<Long>();
				for(int j = 0; j < 5; j++){
					finder.setRuningStrategy(PruningStrategy.PRN_1);
					oracleAgent.clearCache();
					finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
					PRN_1Times.add(finder.recorder.runingTime);
				}
				Collections.sort(PRN_1Times);

				BSCTimes = new ArrayList<Long>();
				for(int j = 0; j < 5; j++){
					finder.setRuningStrategy(PruningStrategy.BSC);
					oracleAgent.clearCache();
					finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
					BSCTimes.add(finder.recorder.runingTime);
				}
				Collections.sort(BSCTimes);

				// Each sorted list holds five times, so index 3 is the fourth smallest: 10, 12,
				// 13, 15, 40 gives 15. BSC, PRN_1 and PRN go to the np, pp and fp columns, and the
				// ids and association count come from finder.recorder after the last run, which is
				// BSC.
				persist(delta, queryEntityNumber, finder.recorder.queryEntityIDs, finder.recorder.validAssociationNumber, BSCTimes.get(3), PRN_1Times.get(3), PRNTimes.get(3));
				
				i++;
			} catch(Throwable e) {
				// Out of memory ends the process with status 1. Any other error is printed and the
				// next query set follows.
				if(e.getClass().getName().equals("java.lang.OutOfMemoryError")) {
					e.printStackTrace();
					log.info("Persisted Over! Exit now\n");
					System.exit(1);
				}
				e.printStackTrace();
				// The failing delta, set size and entity ids are printed so the set can be found
				// again; i still advances, so the loop does not retry that set.
				System.out.println(delta + " " + queryEntityNumber + " " +  arrayToString(queryEntities));
				i++;
			}
		}
	}
	
	private static int[][] getAllqueryEntities(int delta, int queryEntityNumber) throws Exception {
		// Exactly 1000 rows are allocated; only the rows read are returned.
		int[][] result = new int[1000][queryEntityNumber];
		Connection	conn	= getPersistConnection();
		PreparedStatement	pstmt	= conn.prepareStatement("SELECT `query_entity_ids` FROM `experiment1` where `delta`=? and `query_entity_number`=?;");
		pstmt.setInt(1, delta);
		pstmt.setInt(2, queryEntityNumber);
		ResultSet  rs	=	pstmt.executeQuery();
		int  count = 0;
		while(rs.next()) {
			String queryEntityIds = rs.getString(1);
			// Ids are stored comma-separated; a row whose id count differs from queryEntityNumber
			// stops the whole process.
			String[] ss = queryEntityIds.split(",");
			if(ss.length != queryEntityNumber)  {
				System.err.println("异常查询结果");
				System.exit(1);
			}
			
			for(int j = 0; j < queryEntityNumber; j++)
				result[count][j] = Integer.parseInt(ss[j]);
			count++;
		}

		rs.close();
		pstmt.close();
		conn.close();
		// copyOf trims the array to the rows read, so an empty result gives a zero-length array
		// and run does no work.
		return Arrays.copyOf(result, count);
	}
	
	public static void persist(int delta, int queryEntityNumber, String queryEntityIds, int associationNumber, long npRunningTime, long ppRunningTime, long fpRunningTime) throws Exception {
		try (Connection	conn	= getPersistConnection();
				PreparedStatement	pstmt	= conn.prepareStatement("insert `experiment2`(`delta`,`query_entity_number`,`query_entity_ids`,`association_number`,`np_runing_time`,`pp_runing_time`,`fp_runing_time`) values(?,?,?,?,?,?,?)")) {
			pstmt.setInt(1, delta);
			pstmt.setInt(2, queryEntityNumber);
			pstmt.setString(3, queryEntityIds);
			pstmt.setInt(4, associationNumber);
			pstmt.setLong(5, npRunningTime);
			pstmt.setLong(6, ppRunningTime);
			pstmt.setLong(7, fpRunningTime);
			pstmt.executeUpdate();
		}
	}
	
	/**
	 * Every element is followed by a comma, so {3, 7} gives "3,7," and an empty array gives an
	 * empty string.
	 */
	public static String arrayToString(int[] array) {
		StringBuffer sb = new StringBuffer();
		for(int element : array) {
			sb.append(element);
			sb.append(',');
		}
		return sb.toString();
	}
}

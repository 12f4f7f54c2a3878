/*
 * Benchmarks query-relaxation finders by running each query group through a chosen IQueryRel
 * strategy on a background thread and storing timing rows in MySQL tables over JDBC. runAssociate
 * takes its groups from rows already stored in www18_queryrelaxation, while runData and runData2
 * read comma-separated entity ids from classpath resources, at most 100 lines per file. Each group
 * goes through timoutService up to three times; each finished CustomedThread appends one
 * QueryRelAssoBean to a list shared with the caller, and the run with the middle running time is
 * saved, or a timeout row is saved instead. saveRecord and saveRecord2 differ only in their target
 * tables, and saveRecord2 with arg "random" writes to the same table runAssociate reads. The start
 * delta, start index and data index parameters let a run resume partway, and only the first pass
 * of the outer loop honours them.
 */
package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinderBSCM2F;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.IQueryRel;
import name.fenvotia.alg.QueryRelBasic;
import name.fenvotia.alg.QueryRelEXP;
import name.fenvotia.alg.QueryRelOptP;
import name.fenvotia.alg.QueryRelOptPD;
import name.fenvotia.alg.QueryRelOptPDS;
import name.fenvotia.alg.QueryRelOptPS;
import name.fenvotia.beans.QueryRelAssoBean;
import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;

public class ATimeTest {
	
	public static void main(String[] args) throws Exception {
		
		
		String[] candidateFilePath = null;
		String arg = "random";		
		
		// DbUtils keeps its credentials in static fields, so every method here that asks DbUtils
		// for a connection shares these values.
		DbUtils.username = "dbuser";
		DbUtils.password = "DB_PASSWORD";			
		
		long start = System.currentTimeMillis();
		
		System.out.println("time :" + (System.currentTimeMillis() - start) + "ms");
	}
	
	
	/**
	 * Walks diameters from delta up to 4 and query-entity counts from index up to 6. For example,
	 * runAssociate(2, 4, 30, ...) runs delta 2 with counts 4 to 6, starting count 4 at row 30,
	 * then runs deltas 3 and 4 with counts 2 to 6 from row 0.
	 */
	public static void runAssociate(int delta, int currentEntityNumIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, OracleAgent oracleAgent, String relStrategy, String arg) throws Exception {
		
		DbUtils.password = "DB_PASSWORD";
		DbUtils.username = "dbuser";
		
		DbUtils.url = "jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";

		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		
		int flag = 0;
		int df = 0;
		
		for (; delta < 5; delta++) {
			// flag is 0 only during the first diameter, so the resume count applies once and later
			// diameters restart at count 2.
			int index = flag==1?2:currentEntityNumIndex; 
			for (int j = index; j <=6; j++) {
				IQueryRel finder = null;
				if(relStrategy.equals("EXP")) {
					finder = new QueryRelEXP();
				} else if(relStrategy.equals("BSCM")) {
					finder = new AssociationFinderBSCM2F();
				} else if(relStrategy.equals("BASIC")) {
					finder = new QueryRelBasic();
				}else if(relStrategy.equals("OptP")) {
					finder = new QueryRelOptP();
				}else if(relStrategy.equals("OptPD")) {
					finder = new QueryRelOptPD();
				}else if(relStrategy.equals("OptPS")) {
					finder = new QueryRelOptPS();
				}else {
					finder = new QueryRelOptPDS();
				}
				List<int[]> queryGroups = new ArrayList<int[]>();
				// Each matching row holds one stored result for this strategy, diameter and entity
				// count, and becomes one query group.
				PreparedStatement smt = conn.prepareStatement("select association_entities from www18_queryrelaxation"
						+ " where relax_strategy=? and diameter=?"
						+ " and query_entity_number=?");
				smt.setString(1, relStrategy);
				smt.setInt(2, delta);
				smt.setInt(3, j);
				ResultSet rs = smt.executeQuery();
				while(rs.next()) {
					if(rs.getString(1).equals("noassociation")){
						// A "noassociation" row still takes a slot, so k and currentDataIndex
						// count every row returned; the loop below skips it.
						queryGroups.add(null);
						continue;
					}
					// Stored ids carry a trailing comma, and String.split drops trailing empty
					// strings, so "3,7," yields the group {3, 7}.
					String[] temp = rs.getString(1).split(",");
					int queryEntities[] = new int[temp.length];
					for(int i = 0; i < temp.length; i++) {
						queryEntities[i] = Integer.parseInt(temp[i]);
					}
					queryGroups.add(queryEntities);
				}
				rs.close();
				smt.close();
				int countloop = 0;			
				int dataIndex = 0;
				// df also stays 0 only in the first diameter, so currentDataIndex skips rows just
				// once, for the resumed entity count.
				if(j == currentEntityNumIndex && df == 0) {
					dataIndex = currentDataIndex;
				}
				for (int k = dataIndex; k < queryGroups.size(); k++) {
						int[] group = queryGroups.get(k);
						// Skipped placeholders do not raise countloop, so the printed count covers
						// only groups actually run.
						if(group == null) continue;
						countloop++;
						List<QueryRelAssoBean> runningInfos = new ArrayList<QueryRelAssoBean>(3);
						String queryEntityIDs = ""; 
						for(int id : group){
							queryEntityIDs = queryEntityIDs + id + ",";
						}
						boolean timeout = false;
						// Each finished run adds one bean to runningInfos, so three completed runs
						// leave exactly three entries for the median step.
						for(int times = 0; times < 3; times++){
							long runTime = timoutService(finder, graphAgent,oracleAgent, delta, group, relStrategy, 
									runningInfos, 1000 * 1000);
							timeout = (runTime == Long.MAX_VALUE);
							if(timeout){
								System.out.println("Time out");
								// The timeout row stores the limit as running time and -1 as
								// association count. The break ends the remaining runs, and
								// because timeout stays true the median step below is skipped.
								QueryRelAssoBean bean = new QueryRelAssoBean(
										queryEntityIDs, relStrategy, group.length, delta, 0, 0, 
										1000 * 1000, -1, "unknown");
								saveRecord(bean, arg);
								break;
							}
						}
						if(!timeout){
							// keep the run with the median running time
							Collections.sort(runningInfos, runningTimeCMP2);
							// Sorted ascending, index 1 is the middle of three runs: times 120, 95
							// and 140 ms sort to 95, 120, 140, and the 120 ms run is saved.
							QueryRelAssoBean middleRuntimeBean = runningInfos.get(1).clone();
							saveRecord(middleRuntimeBean, arg);
							// A progress line is printed after every tenth group, and the total
							// for the entity count after the loop.
							if(countloop % 10 == 0) {
								System.out.println(countloop);
							}
						}
						
				}
				System.out.println(countloop);
			}
			flag = 1;
			df = 1;
		}
		conn.close();
	}
	

	/**
	 * Walks only odd diameters from delta up to 5. Starting at delta 0, the even value is skipped
	 * before flag is set, so the resume file and row indexes apply to delta 1; deltas 3 and 5 then
	 * start again at file 0, row 0.
	 */
	public static void runData(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
				MemoryGraphAgent graphAgent, OracleAgent oracleAgent, String relStrategy, String arg)
			throws Exception {
		
		int flag = 0;
		int df = 0;
		for (; delta < 7; delta++) {
			if(delta % 2 == 0) continue;
			int index = flag==1?0:currentFileIndex; 
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				List<int[]> queryGroups = new ArrayList<int[]>();
				
				// The path is resolved like Class.getResourceAsStream: relative to this class's
				// package unless it starts with a slash.
				InputStreamReader read = new InputStreamReader(
						ATimeTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);  
				String lineTxt = null;
				int count = 0;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					count++;
					// The 101st line is read but dropped, so at most 100 groups come from each
					// file.
					if(count > 100) break;
					// Each line must hold only comma-separated integers; any other token makes
					// Integer.parseInt throw, which ends the whole method.
					String[] temp = lineTxt.split(",");
					int idArray[] = new int[temp.length];
					for(int i = 0; i <temp.length; i++) {
						idArray[i] = Integer.parseInt(temp[i]);
					}
					queryGroups.add(idArray);
				}
				read.close();

				// One finder instance serves every group and every timed run for this file.
				IQueryRel finder = null;
				if(relStrategy.equals("EXP")) {
					finder = new QueryRelEXP();
				} else if(relStrategy.equals("BSCM")) {
					finder = new AssociationFinderBSCM2F();
				} else if(relStrategy.equals("BASIC")) {
					finder = new QueryRelBasic();
				}else if(relStrategy.equals("OptP")) {
					finder = new QueryRelOptP();
				}else if(relStrategy.equals("OptPD")) {
					finder = new QueryRelOptPD();
				}else if(relStrategy.equals("OptPS")) {
					finder = new QueryRelOptPS();
				}else {
					finder = new QueryRelOptPDS();
				}
				
				int countloop = 0;
				
				int dataIndex = 0;
				if(j == currentFileIndex && df == 0) {
					dataIndex = currentDataIndex;
				}
				
				// Groups read from files contain no null placeholders, so every entry is run and
				// counted.
				for (int k = dataIndex; k < queryGroups.size(); k++) {
						int[] group = queryGroups.get(k);
						countloop++;
						List<QueryRelAssoBean> runningInfos = new ArrayList<QueryRelAssoBean>(3);
						String queryEntityIDs = ""; 
						for(int id : group){
							queryEntityIDs = queryEntityIDs + id + ",";
						}
						boolean timeout = false;
						for(int times = 0; times < 3; times++){
							long runTime = timoutService(finder, graphAgent,oracleAgent, delta, group, relStrategy, 
									runningInfos, 1000 * 1000);
							timeout = (runTime == Long.MAX_VALUE);
							if(timeout){
								System.out.println("Time out");
								QueryRelAssoBean bean = new QueryRelAssoBean(
										queryEntityIDs, relStrategy, group.length, delta, 0, 0, 
										1000 * 1000, -1, "unknown");
								saveRecord(bean, arg);
								break;
							}
						}
						if(!timeout){
							Collections.sort(runningInfos, runningTimeCMP2);
							QueryRelAssoBean middleRuntimeBean = runningInfos.get(1).clone();
							saveRecord(middleRuntimeBean, arg);
							if(countloop % 10 == 0) {
								System.out.println(countloop);
							}
						}
				}
				System.out.println(countloop);
			}
			flag = 1;
			df = 1;
		}
	}
	
	/**
	 * Same resume and median logic as runData, but results go through saveRecord2 into the www18
	 * tables.
	 */
	public static void runData2(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, OracleAgent oracleAgent, String relStrategy, String arg)
		throws Exception {
	
	int flag = 0;
	int df = 0;
	for (; delta < 7; delta++) {
		if(delta % 2 == 0) continue;
		int index = flag==1?0:currentFileIndex; 
		for (int j = index; j < fileNames.length; j++) {
			String filePath = fileNames[j];
			List<int[]> queryGroups = new ArrayList<int[]>();
			
			InputStreamReader read = new InputStreamReader(
					ATimeTest.class.getResourceAsStream(filePath));
			BufferedReader bufferedReader = new BufferedReader(read);  
			String lineTxt = null;
			int count = 0;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				count++;
				if(count > 100) break;
				String[] temp = lineTxt.split(",");
				int idArray[] = new int[temp.length];
				for(int i = 0; i <temp.length; i++) {
					idArray[i] = Integer.parseInt(temp[i]);
				}
				queryGroups.add(idArray);
			}
			read.close();

			IQueryRel finder = null;
			if(relStrategy.equals("EXP")) {
				finder = new QueryRelEXP();
			} else if(relStrategy.equals("BSCM")) {
				finder = new AssociationFinderBSCM2F();
			} else if(relStrategy.equals("BASIC")) {
				finder = new QueryRelBasic();
			}else if(relStrategy.equals("OptP")) {
				finder = new QueryRelOptP();
			}else if(relStrategy.equals("OptPD")) {
				finder = new QueryRelOptPD();
			}else if(relStrategy.equals("OptPS")) {
				finder = new QueryRelOptPS();
			}else {
				finder = new QueryRelOptPDS();
			}
			
			int countloop = 0;
			
			int dataIndex = 0;
			if(j == currentFileIndex && df == 0) {
				dataIndex = currentDataIndex;
			}
			
			for (int k = dataIndex; k < queryGroups.size(); k++) {
					int[] group = queryGroups.get(k);
					countloop++;
					List<QueryRelAssoBean> runningInfos = new ArrayList<QueryRelAssoBean>(3);
					String queryEntityIDs = ""; 
					for(int id : group){
						queryEntityIDs = queryEntityIDs + id + ",";
					}
					boolean timeout = false;
					for(int times = 0; times < 3; times++){
						long runTime = timoutService(finder, graphAgent,oracleAgent, delta, group, relStrategy, 
								runningInfos, 1000 * 1000);
						timeout = (runTime == Long.MAX_VALUE);
						if(timeout){
							System.out.println("Time out");
							QueryRelAssoBean bean = new QueryRelAssoBean(
									queryEntityIDs, relStrategy, group.length, delta, 0, 0, 
									1000 * 1000, -1, "unknown");
							saveRecord2(bean, arg);
							break;
						}
					}
					if(!timeout){
						Collections.sort(runningInfos, runningTimeCMP2);
						QueryRelAssoBean middleRuntimeBean = runningInfos.get(1).clone();
						saveRecord2(middleRuntimeBean, arg);
						if(countloop % 10 == 0) {
							System.out.println(countloop);
						}
					}
			}
			System.out.println(countloop);
		}
		flag = 1;
		df = 1;
	}
}
	
	/**
	 * Explicit comparisons give the right sign over the full long range, including the
	 * Long.MAX_VALUE sentinel, where subtracting and casting to int could overflow.
	 */
	public static Comparator<QueryRelBean2> runningTimeCMP = new Comparator<QueryRelBean2>(){
		@Override
		public int compare(QueryRelBean2 o1, QueryRelBean2 o2) {
			if(o1.runningTime < o2.runningTime){
				return -1;
			}else if(o1.runningTime > o2.runningTime){
				return 1;
			}
			return 0;
		}
	};
	
	/**
	 * Used to order the three runs of one group by running time, so the middle one can be picked
	 * by index.
	 */
	public static Comparator<QueryRelAssoBean> runningTimeCMP2 = new Comparator<QueryRelAssoBean>(){
		@Override
		public int compare(QueryRelAssoBean o1, QueryRelAssoBean o2) {
			if(o1.runningTime < o2.runningTime){
				return -1;
			}else if(o1.runningTime > o2.runningTime){
				return 1;
			}
			return 0;
		}
	};
	/**
	 * Opens, commits and closes its own connection for each row. arg "random" selects the random
	 * table and any other non-null value the artificial one.
	 */
	public static void saveRecord(QueryRelAssoBean queryRel, String arg) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		
		PreparedStatement pstmt = null;
		if(arg.equals("random")) {
			pstmt = conn
					.prepareStatement("INSERT `queryrelaxation_mondial`(`query_entities`,"
							+ "`relax_strategy`,`query_entity_number`,`diameter`,"
							+ "`runing_time`,`association_entity_number`,`association_entities`) "
							+ "values(?,?,?,?,?,?,?);");
		} else {
			pstmt = conn
					.prepareStatement("INSERT `queryrelaxation_artificial_mondial`(`query_entities`,"
							+ "`relax_strategy`,`query_entity_number`,`diameter`,"
							+ "`runing_time`,`association_entity_number`,`association_entities`) "
							+ "values(?,?,?,?,?,?,?);");
		}
		pstmt.setString(1, queryRel.queryEntityIDs);
		pstmt.setString(2, queryRel.relaxStrategy);
		pstmt.setInt(3, queryRel.queryEntityNumber);
		pstmt.setInt(4, queryRel.diameter);
		pstmt.setLong(5, queryRel.runningTime);
		pstmt.setInt(6, queryRel.associateEntityNumber);
		pstmt.setString(7, queryRel.associateEntityIDs);
		// The batch holds a single row; with auto-commit off, the insert becomes durable only at
		// the commit that follows.
		pstmt.addBatch();
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}
	
	/**
	 * Writes to the www18 tables. With arg "random", its rows land in www18_queryrelaxation, which
	 * runAssociate reads back by strategy, diameter and entity count.
	 */
	public static void saveRecord2(QueryRelAssoBean queryRel, String arg) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		
		PreparedStatement pstmt = null;
		if(arg.equals("random")) {
			pstmt = conn
					.prepareStatement("INSERT `www18_queryrelaxation`(`query_entities`,"
							+ "`relax_strategy`,`query_entity_number`,`diameter`,"
							+ "`runing_time`,`association_entity_number`,`association_entities`) "
							+ "values(?,?,?,?,?,?,?);");
		} else {
			pstmt = conn
					.prepareStatement("INSERT `www18_queryrelaxation_artificial`(`query_entities`,"
							+ "`relax_strategy`,`query_entity_number`,`diameter`,"
							+ "`runing_time`,`association_entity_number`,`association_entities`) "
							+ "values(?,?,?,?,?,?,?);");
		}
		pstmt.setString(1, queryRel.queryEntityIDs);
		pstmt.setString(2, queryRel.relaxStrategy);
		pstmt.setInt(3, queryRel.queryEntityNumber);
		pstmt.setInt(4, queryRel.diameter);
		pstmt.setLong(5, queryRel.runningTime);
		pstmt.setInt(6, queryRel.associateEntityNumber);
		pstmt.setString(7, queryRel.associateEntityIDs);
		pstmt.addBatch();
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}
	
	
		/**
		 * Returns the thread's measured time if it finishes within timeout milliseconds, otherwise
		 * Long.MAX_VALUE. Callers treat that value as a timeout. An interrupted join also leaves
		 * Long.MAX_VALUE.
		 */
		public static long timoutService(IQueryRel finder, GraphAgent graphAgent, OracleAgent oracleAgent, 
				int delta, int[] queryEntities, String relStrategy, 
				List<QueryRelAssoBean> runningInfos, long timeout){
			long runTime = Long.MAX_VALUE;
			CustomedThread subThread = new CustomedThread(finder, graphAgent, oracleAgent, 
					delta, queryEntities, relStrategy, runningInfos);
			subThread.start();
			try {
				subThread.join(timeout);
				// A dead thread has completed run(), so lastTime holds its measured duration; join
				// also makes the thread's writes visible to this thread.
				if(!subThread.isAlive()){
					runTime = subThread.lastTime;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// interrupt only sets the thread's interrupt flag. It has no effect on a finished
			// thread, and a running finder stops only if it reacts to the flag.
			subThread.interrupt();
			
			return runTime;
		}

		
		public static class CustomedThread extends Thread{
			/**
			 * Starts at Long.MAX_VALUE so that an unfinished run reads as the timeout sentinel.
			 */
			public long lastTime = Long.MAX_VALUE; 
			/**
			 * relaxTime and associateTime are never reassigned here, so every bean carries
			 * Long.MAX_VALUE and 0 for them.
			 */
			public long relaxTime = Long.MAX_VALUE;
			public long associateTime = 0;
			public IQueryRel finder;
			public GraphAgent graphAgent;
			public OracleAgent oracleAgent;
			public int delta;
			int[] queryEntities;
			String relStrategy;
			List<QueryRelAssoBean> runningInfos;
			String queryEntityIDs = "";
			int[] entities = null;
			public CustomedThread(IQueryRel finder, GraphAgent graphAgent, OracleAgent oracleAgent, 
					int delta, int[] queryEntities, String relStrategy, List<QueryRelAssoBean> runningInfos){
				this.finder = finder;
				this.graphAgent = graphAgent;
				this.oracleAgent = oracleAgent;
				this.delta = delta;
				this.queryEntities = queryEntities;
				// Builds the id string with a trailing comma, for example {3, 7} gives "3,7,".
				for(int id : queryEntities){
					queryEntityIDs = queryEntityIDs + id + ",";
				}
				
				this.relStrategy = relStrategy;
				this.runningInfos = runningInfos;				
			}

			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					// The cast sits inside the try, so a GraphAgent that is not a MemoryGraphAgent
					// is caught like any other failure, leaving entities null.
					entities = finder.relaxQuery(AssociationNode.NodeConstructStrategy.ANVANCED,
							(MemoryGraphAgent)graphAgent, oracleAgent, delta, queryEntities);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Measured even when the finder threw, so failed runs still report a duration.
				lastTime = (System.currentTimeMillis() - start);
				String associateEntityIDs = "";
				if(entities != null) {
					for(int id : entities){
						associateEntityIDs = associateEntityIDs + id + ",";
					}
				} else {
					// A null result is stored as "noassociation", the marker runAssociate turns
					// into a skipped placeholder.
					associateEntityIDs = "noassociation";
				}
				int asonum= 0; 
				if(entities == null){
					asonum = 0;
				}else {
					asonum =  entities.length;
				}
				QueryRelAssoBean bean= new QueryRelAssoBean(
						queryEntityIDs, relStrategy, queryEntities.length, 
						delta, relaxTime, associateTime, lastTime, 
						asonum, associateEntityIDs);
				// Appends to the list owned by the caller of timoutService, giving one entry per
				// completed run.
				runningInfos.add(bean);
			}
		}

}

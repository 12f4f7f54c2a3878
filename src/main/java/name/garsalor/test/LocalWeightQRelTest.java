/*
 * Runs query-relaxation experiments on an in-memory graph and oracle, and prints the timing and
 * result of each query. main loads both from the configured directory and calls runData. For each
 * diameter from the given delta through 4, runData reads each query file, picks a finder by
 * strategy name and sends every query through timoutService. timoutService starts a
 * CustomedThread, waits for it up to a time limit and returns its elapsed time, or Long.MAX_VALUE
 * if it is still running. The worker appends a WeightQueryRelBean to a list shared with runData,
 * and saveRecord writes such a bean as one table row.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.garsalor.beans.WeightQueryRelBean;
import name.garsalor.qrel.IQueryRelaxCent;
import name.garsalor.qrel.QueryRelaxCentBASIC;
import name.garsalor.qrel.QueryRelaxCentBSCF2M;
import name.garsalor.qrel.QueryRelaxCentEXPF2M;
import name.garsalor.qrel.QueryRelaxCentOPT;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class LocalWeightQRelTest {

	public static void main(String[] args) throws Exception {
		// Connection settings are static on DbUtils and are set here, before any connection could
		// be opened through it as saveRecord does.
		DbUtils.password = "<password>";
		DbUtils.username = "root";
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		
		// Each entry is a classpath resource path, and every line of that resource describes one
		// query.
		String[] candidateFilePath = {						//the path of query encode files. 
			"/qrel/NewsIRQuery5.txt"
			};
		
		Configuration conf = Configuration.loadConf();
		
		// Graph and oracle are both loaded from the one directory the configuration names.
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());    //load the data of sparse graph.
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());       //load the data of oracle.
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		
		// Starts at diameter 3, in the first file, from query index 5 (the sixth query). "BSCF"
		// matches none of the names runData checks, so QueryRelaxCentBSCF2M is used, and true
		// means each line's leading part lists spec entities.
		runData(candidateFilePath, 3, 0, 5, graphAgent, oracleAgent, "BSCF", true);		
		System.out.println("end");
	}
	
	/**
	 * Run data.
	 *
	 * @param fileNames the file names
	 * @param delta the delta
	 * @param currentFileIndex the current file index
	 * @param currentDataIndex the current data index
	 * @param graphAgent the graph agent
	 * @param oracleAgent the oracle agent
	 * @param relStrategy the rel strategy
	 * @param isContainTitle the is contain title
	 * @throws Exception the exception
	 */
	public static void runData(String[] fileNames, int delta, int currentFileIndex,int currentDataIndex,
			MemoryGraphAgent graphAgent,MemoryOracleAgent oracleAgent, String relStrategy,boolean isContainTitle) throws Exception
	{
		// flag and df become 1 after the first diameter pass, so currentFileIndex and
		// currentDataIndex apply to that pass only and later passes restart at file 0 and query 0.
		// Example: delta 3, file 0, data 5 runs queries 5 onward at diameter 3, then all queries
		// at diameter 4.
		int flag = 0;
		int df = 0;
		//one pass per diameter, up to 4
		for (; delta < 5; delta++) 
		{
			System.out.println("----------------diameter=" + delta + "----------------");
			int index = 0;
			if (flag == 1) 
			{
				index = 0;
			}
			else {
				index = currentFileIndex;
			}
			for (int j = index; j < fileNames.length; j++) 
			{
				String filePath = fileNames[j];
				System.out.println("----------------" + filePath + "----------------");
				List<int[]> specEntitiesList = new ArrayList<int[]>();
				List<KGEntity[]> queryEntitiesList = new ArrayList<KGEntity[]>();
				
				InputStreamReader read = new InputStreamReader(LocalQueryRelaxTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				// At most 100 lines are taken: readLine runs before the count check, so a 101st
				// line is read but dropped.
				while (((lineTxt = bufferedReader.readLine()) != null) && (++count <= 100)) 
				{
					// Line format is comma-separated "id salience" entries, with spec entities
					// before ';' and the others after it. Example: "12 0.5,7 0.2;9 0.1" gives spec
					// ids 12 and 7 and other id 9; a line without ';' has no others.
					String[] tempSplit = lineTxt.split(";");
					String[] specStrings = tempSplit[0].split(",");
					String[] otherStrings = new String[0];
					if (tempSplit.length == 2) 
					{
						otherStrings = tempSplit[1].split(",");
					}
					// Without titles, null is stored so that specEntitiesList stays index-aligned
					// with queryEntitiesList.
					if (isContainTitle) 
					{
						int[] specEntities = new int[specStrings.length];
						for (int i = 0; i < specStrings.length; i++) 
						{
							String[] entitySal = specStrings[i].split(" ");
							specEntities[i] = Integer.parseInt(entitySal[0]);
						}
						specEntitiesList.add(specEntities);
					}
					else 
					{
						specEntitiesList.add(null);
					}
					
					
					// Spec entities fill the first positions and the others follow; the id string
					// built later skips exactly specEntities.length leading entries on this basis.
					KGEntity[] queryEntities = new KGEntity[specStrings.length + otherStrings.length];
					for (int i = 0; i < specStrings.length; i++) 
					{
						String[] entitySal = specStrings[i].split(" ");
						queryEntities[i] = new KGEntity(Integer.parseInt(entitySal[0]),Double.parseDouble(entitySal[1]));
					}
					for (int i = 0; i < otherStrings.length; i++) 
					{
						String[] entitySal = otherStrings[i].split(" ");
						queryEntities[i + specStrings.length] = new KGEntity(Integer.parseInt(entitySal[0]),Double.parseDouble(entitySal[1]));
					}
					
					queryEntitiesList.add(queryEntities);
				}
				read.close();
				
				
				// Strategy names are matched exactly, and any other string, "BSCF" included,
				// selects QueryRelaxCentBSCF2M. One finder is made per file and reused for all its
				// queries.
				IQueryRelaxCent finder = null;
				if (relStrategy.equals("BASIC")) 
				{
					finder = new QueryRelaxCentBASIC();
				}
				else if (relStrategy.equals("OPT")) 
				{
					finder = new QueryRelaxCentOPT();
				}
				else if (relStrategy.equals("EXP")) 
				{
					finder = new QueryRelaxCentEXPF2M();
				}
				else 
				{
					finder = new QueryRelaxCentBSCF2M();
				}
				
				int countloop = 0;
				int dataIndex = 0;
				// Only the starting file, and only in the first pass, skips ahead to
				// currentDataIndex.
				if ((j == currentFileIndex) && (df == 0)) 
				{
					dataIndex = currentDataIndex;
				}
				for (int k = dataIndex; k < queryEntitiesList.size(); k++) 
				{
					KGEntity[] queryEntities = queryEntitiesList.get(k);
					int[] specEntities = specEntitiesList.get(k);
					
					countloop++;
					List<WeightQueryRelBean> runningInfos = new ArrayList<WeightQueryRelBean>(3);
					// Builds "spec,...;other,..." and trims the last character. Example: specs
					// 12,7 and other 9 give "12,7;", then "12,7;9,", and finally "12,7;9"; with no
					// others the trim removes the ';', giving "12,7".
					String queryEntityIDs = "";
					if (isContainTitle) {
						for (int i = 0; i < specEntities.length; i++) 
						{
							queryEntityIDs += specEntities[i] + ",";
						}
						queryEntityIDs = queryEntityIDs.substring(0,
								queryEntityIDs.length() - 1) + ";";
					}
					
					int oherStart = specEntities == null ? 0 : specEntities.length;
					for (int i = oherStart; i < queryEntities.length; i++) {
						queryEntityIDs += queryEntities[i].id + ",";
					}
					queryEntityIDs = queryEntityIDs.substring(0, queryEntityIDs.length() - 1);
					
					
					double sumSalience = 0.0D;
					for (int i = 0; i < queryEntities.length; i++) {
						sumSalience += queryEntities[i].centrality;
					}
					
					boolean timeout = false;
					// One attempt only; timoutService signals a run past the 100000 ms limit by
					// returning Long.MAX_VALUE.
					for (int times = 0; times < 1; times++) {
						long runTime = timoutService(finder, graphAgent, oracleAgent, delta, 
							queryEntities, specEntities, relStrategy, runningInfos, 100000L, isContainTitle);
						
						timeout = runTime == Long.MAX_VALUE;
						if (timeout) {
							System.out.println("**************group " + (k + 1) + "**************");
							System.out.println(queryEntityIDs);
							System.out.println("Time out");
							
							long preSearchTime = 0L;
							long searchCertTime = 0L;
							if (isContainTitle) {
								searchCertTime = 100000L;
								preSearchTime = 100000L;
							}
							
							// For a timed-out query the running time is recorded as the limit, the
							// association count as -1 and the entities as "unknown". The phase
							// times equal the limit only when titles are used.
							WeightQueryRelBean queryRel = new WeightQueryRelBean(queryEntityIDs, relStrategy, queryEntities.length, sumSalience, delta, 100000L,
								preSearchTime, searchCertTime, -1, "unknown", 0.0D);
							break;
						}
					}
					
					if (!timeout) 
					{
						// Not timed out means the worker ended, and its last step adds the bean,
						// so index 0 exists. The list is new for each query, so that entry is this
						// query's result.
						WeightQueryRelBean queryRel = runningInfos.get(0).clone();
						System.out.println("**************group " + (k + 1) + "**************");
						System.out.println(queryRel.queryEntityIDs + " " + queryRel.sumSalience);
						System.out.println(queryRel.associateEntityIDs + " " + queryRel.resultSalience);
						System.out.println("time= " + queryRel.runningTime + "ms");
						// Progress mark every tenth query of the file.
						if (countloop % 10 == 0) System.out.println(countloop);
					}
				}
				// Number of queries run for this file in this pass.
				System.out.println(countloop);
			}
			flag = 1;
			df = 1;
		}
	}
	
	/**
	 * Orders beans by running time.
	 */
	public static Comparator<WeightQueryRelBean> runningTimeCMP = new Comparator<WeightQueryRelBean>() {
		@Override
		public int compare(WeightQueryRelBean o1, WeightQueryRelBean o2) {
			// Compares explicitly instead of subtracting, since the difference of two longs cast
			// to int could overflow or change sign.
			if (o1.runningTime < o2.runningTime)
				return -1;
			if (o1.runningTime > o2.runningTime)
				return 1;
			return 0;
		}
	};
	
	/**
	 * Save record.
	 *
	 * @param queryRel the query rel
	 * @throws Exception the exception
	 */
	public static void saveRecord(WeightQueryRelBean queryRel) throws Exception
	{
		// The connection, and with it the statement, is closed on leaving the try, also on failure.
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			// With auto-commit off, the row becomes visible only at commit; if executeBatch
			// throws, commit is skipped.
			conn.setAutoCommit(false);
			PreparedStatement pstmt = null;
		
				// Placeholder order matches the setter indexes below, one bean field each.
				pstmt = conn.prepareStatement("insert into queryrelax_NewsIR(`query_entities`,`relax_strategy`,`query_entity_number`,`sum_salience`,`diameter`,`runing_time`,`presearch_time`,`searchcert_time`,"
						+ "`association_entity_number`,`association_entities`,`result_salience`) values(?,?,?,?,?,?,?,?,?,?,?);");
				pstmt.setString(1, queryRel.queryEntityIDs);
				pstmt.setString(2, queryRel.relaxStrategy);
				pstmt.setInt(3, queryRel.queryEntityNumber);
				pstmt.setDouble(4, queryRel.sumSalience);
				pstmt.setInt(5, queryRel.diameter);
				pstmt.setLong(6, queryRel.runningTime);
				pstmt.setLong(7, queryRel.preSearchTime);
				pstmt.setLong(8, queryRel.searchCertTime);
				pstmt.setInt(9, queryRel.associateEntityNumber);
				pstmt.setString(10, queryRel.associateEntityIDs);
				pstmt.setDouble(11, queryRel.resultSalience);
				// The batch holds this single row.
				pstmt.addBatch();
			pstmt.executeBatch();
			conn.commit();
			pstmt.close();
		}
	}
	
	/**
	 * Timout service.
	 *
	 * @param finder the finder
	 * @param graphAgent the graph agent
	 * @param oracleAgent the oracle agent
	 * @param delta the delta
	 * @param queryEntities the query entities
	 * @param specEntities the spec entities
	 * @param relStrategy the rel strategy
	 * @param runningInfos the running infos
	 * @param timeout the timeout
	 * @param isContainTitle the is contain title
	 * @return the long
	 */
	public static long timoutService(IQueryRelaxCent finder,GraphAgent graphAgent, OracleAgent oracleAgent, int delta, 
			KGEntity[] queryEntities,int[] specEntities,String relStrategy,List<WeightQueryRelBean> runningInfos,long timeout,boolean isContainTitle) {
		// Long.MAX_VALUE is the timeout result and stays so unless the worker has ended.
		long time = Long.MAX_VALUE;
		CustomedThread subThread = 
			new CustomedThread(finder, graphAgent, oracleAgent, delta, queryEntities, specEntities,relStrategy, runningInfos,isContainTitle);
		subThread.start();
		try {
			// Waits at most timeout ms; a timeout of 0 would make join wait until the thread ends.
			subThread.join(timeout);
			// A worker still alive after join means the limit passed, and its time is then not
			// read.
			if (!subThread.isAlive()){
				time = subThread.lastTime;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		subThread.stop();
		return time;
	}
	
	/**
	 * The Class CustomedThread.
	 */
	public static class CustomedThread extends Thread
	{
		
		/** The last time. */
		public long lastTime = Long.MAX_VALUE;
		
		/** The finder. */
		public IQueryRelaxCent finder;
		
		/** The graph agent. */
		public GraphAgent graphAgent;
		
		/** The oracle agent. */
		public OracleAgent oracleAgent;
		
		/** The delta. */
		public int delta;
		
		/** The query entities. */
		KGEntity[] queryEntities;
		
		/** The spec entities. */
		int[] specEntities;
		
		/** The rel strategy. */
		String relStrategy;
		
		/** The running infos. */
		List<WeightQueryRelBean> runningInfos;
		
		/** The query entity i ds. */
		String queryEntityIDs = "";
		
		/** The sum salience. */
		double sumSalience = 0.0D;
		
		/** The entities. */
		int[] entities = null;
		
		/** The result salience. */
		double resultSalience = 0.0D;
		
		/** The is contain title. */
		boolean isContainTitle;
		
		/**
		 * Instantiates a new customed thread.
		 *
		 * @param finder the finder
		 * @param graphAgent the graph agent
		 * @param oracleAgent the oracle agent
		 * @param delta the delta
		 * @param queryEntities the query entities
		 * @param specEntities the spec entities
		 * @param relStrategy the rel strategy
		 * @param runningInfos the running infos
		 * @param isContainTitle the is contain title
		 */
		public CustomedThread(IQueryRelaxCent finder,
								  GraphAgent graphAgent,
								  OracleAgent oracleAgent,
								  int delta, 
								  KGEntity[] queryEntities,
								  int[] specEntities,
								  String relStrategy,
								  List<WeightQueryRelBean> runningInfos,
								  boolean isContainTitle) 
		{
			this.finder = finder;
			this.graphAgent = graphAgent;
			this.oracleAgent = oracleAgent;
			this.delta = delta;
			this.queryEntities = queryEntities;
			this.specEntities = specEntities;
			// The id string joins all query ids with commas and no ';', so it differs from
			// runData's string when titles are used. queryEntities must be non-empty, as index 0
			// is read unconditionally.
			queryEntityIDs += queryEntities[0].id;
			for (int i = 1; i < queryEntities.length; i++) 
			{
				queryEntityIDs += "," + queryEntities[i].id;
			}
			// sumSalience totals the centrality of every query entity.
			for (int i = 0; i < queryEntities.length; i++) 
			{
				sumSalience += queryEntities[i].centrality;
			}
			this.relStrategy = relStrategy;
			this.runningInfos = runningInfos;
			this.isContainTitle = isContainTitle;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// Timing covers only the relaxQuery call; the bookkeeping after it is not counted.
			long start = System.currentTimeMillis();
			try {
				// The agents are cast to their in-memory types. A failing cast or any exception
				// from the search is printed, entities stays null and the run still records a
				// bean.
				entities = finder.relaxQuery((MemoryGraphAgent)graphAgent, (MemoryOracleAgent)oracleAgent, delta, queryEntities, specEntities);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// lastTime is set even when the search failed, so timoutService gets a real elapsed
			// time in that case.
			lastTime = System.currentTimeMillis() - start;
			String associateEntityIDs = "";
				
			// Result ids keep a trailing comma, e.g. {12,30} gives "12,30,"; a null result is
			// recorded as "noassociation" with count 0.
			if (entities != null) {
				for (int id : entities)
				{
					associateEntityIDs += id + ",";
				}
			} else {
				associateEntityIDs = "noassociation";
			}
				
			int asonum = entities == null ? 0 : entities.length;
				
			// resultSalience adds the centrality of each result id that is also a query entity,
			// once per result id because of the break; other ids add nothing. Example: query 12
			// (0.5), 7 (0.2), 9 (0.1) with result {12,30,9} gives 0.6.
			if (entities != null) {
				for (int i = 0; i < entities.length; i++) {
					for(int j = 0; j < queryEntities.length; j++) {
						if (entities[i] == queryEntities[j].id) {
							resultSalience += queryEntities[j].centrality;
							break;
						}
					}
				}
			}
			
			
			long preSearchTime = 0L;
			long searchCertTime = 0L;
			// Phase times are read only with titles and only from the BASIC and OPT finders;
			// otherwise they stay 0.
			if (isContainTitle) {
				if (finder instanceof QueryRelaxCentBASIC) {
					preSearchTime = ((QueryRelaxCentBASIC)finder).preSearchTime;
					searchCertTime = ((QueryRelaxCentBASIC)finder).searchCertTime;
				}
				else if (finder instanceof QueryRelaxCentOPT) {
					preSearchTime = ((QueryRelaxCentOPT)finder).preSearchTime;
					searchCertTime = ((QueryRelaxCentOPT)finder).searchCertTime;
				}
			}
			
			
			WeightQueryRelBean bean = new WeightQueryRelBean(queryEntityIDs, relStrategy, queryEntities.length, sumSalience, delta, lastTime, 
					preSearchTime, searchCertTime, asonum, associateEntityIDs, resultSalience);
			
			// This add hands the result to runData, which reads the list only after join has seen
			// the thread end, so the write is visible there.
			runningInfos.add(bean);
		}
	}
}

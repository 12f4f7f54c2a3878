/*
 * Runs query-relaxation experiments over a knowledge graph held in memory: main builds the graph
 * and oracle from the configured directory, wraps them in memory agents and passes them to one of
 * the run methods. Each run method loops over diameters, parses query lines from classpath
 * resource files, picks a relaxation finder by strategy name and calls relaxQuery once per query,
 * printing query IDs, result IDs and elapsed time. The currentFileIndex and currentDataIndex
 * arguments resume a run part-way, but only during its first diameter pass. runData instead runs
 * each query on a CustomedThread under a time limit through timoutService and stores one row per
 * query via saveRecord.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.garsalor.beans.KGEntity;
import name.garsalor.qrel.IQueryRelaxCent;
import name.garsalor.qrel.IQueryRelaxation;
import name.garsalor.qrel.QueryRelaxCentBASIC;
import name.garsalor.qrel.QueryRelaxCentEXPF2M;
import name.garsalor.qrel.QueryRelaxCentOPT;
import name.garsalor.qrel.QueryRelaxationBSC;
import name.garsalor.qrel.QueryRelaxationEXP;
import name.garsalor.qrel.QueryRelaxationOPT;
import name.garsalor.qrel.QueryRelaxationOPTpd;
import name.garsalor.qrel.QueryRelaxationOPTpds;
import name.garsalor.qrel.QueryRelaxationOPTps;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class LocalQueryRelaxTest {
	public static void main(String[] args) throws Exception {
		DbUtils.password = "<DB_PASSWORD>";
		DbUtils.username = "root";
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		// Paths are resolved with Class.getResourceAsStream, so they name classpath resources, and
		// the leading slash makes them absolute from the classpath root.
		String[] candidateFilePath = { "/qrel/NewsIRQuery5.txt" };
		String dataset = "random";
		Configuration conf = Configuration.loadConf();
		// The graph and the oracle are both built from the same configured directory, so they
		// describe the same data; each is wrapped once here and the agents are reused for every
		// query and diameter.
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		
		// Starting at diameter 3 with the loop bound of 5 gives passes for diameters 3 and 4; file
		// index 0 and data index 0 mean nothing is skipped, and false means no query entity is
		// treated as specified.
		runDataWeightSpec(candidateFilePath, 3, 0, 0, graphAgent, oracleAgent, "EXP",false);

		System.out.println("end");
	}

	/**
	 * Each line holds comma-separated "id salience" pairs, optionally followed by ';' and a second
	 * such list. The pairs before ';' become both the leading query entities and, when
	 * isContainTitle is true, the specified entity IDs.
	 */
	public static void runDataWeightSpec(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, String relStrategy,boolean isContainTitle) throws Exception {
		int flag = 0, df = 0;
		
		for(;delta<5;delta++){
			System.out.println("----------------diameter="+delta+"----------------");
			// Example: currentFileIndex 2 skips files 0 and 1 during the first diameter only;
			// later diameters start again at file 0.
			int index=flag==1?0:currentFileIndex;
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				System.out.println("----------------"+filePath+"----------------");
				List<int[]> specEntitiesList = new ArrayList<int[]>();
				List<KGEntity[]> queryEntitiesList = new ArrayList<KGEntity[]>();
				InputStreamReader read = new InputStreamReader(LocalQueryRelaxTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				// readLine runs before ++count, and the && stops evaluation, so at most 100 lines
				// are kept per file; the 101st line is read but dropped.
				while ((lineTxt = bufferedReader.readLine()) != null && ++count <= 100) {
					String[] tempSplit=lineTxt.split(";");
					String[] specStrings=tempSplit[0].split(",");
					String[] otherStrings=new String[0];
					// Without a ';' the split yields one part, and otherStrings stays empty, so
					// the line holds only the leading entities.
					if(tempSplit.length==2){
						otherStrings=tempSplit[1].split(",");
					}
					if(isContainTitle){
						// Only the ID before the space is kept here; the salience is parsed again
						// below for the KGEntity array.
						int[] specEntities=new int[specStrings.length];
						for(int i=0;i<specStrings.length;i++){
							String[] entitySal=specStrings[i].split(" ");
							specEntities[i]=Integer.parseInt(entitySal[0]);
						}
						specEntitiesList.add(specEntities);
					}else{
						// A null entry keeps specEntitiesList the same length as
						// queryEntitiesList, so index k lines up in both lists later.
						specEntitiesList.add(null);
					}
					
					// Leading entities fill the front of the array and the rest follow. Example:
					// "12 0.5,7 0.3;40 0.1" gives entities 12, 7, 40 with centralities 0.5, 0.3,
					// 0.1, and spec IDs [12, 7] when isContainTitle is true.
					KGEntity[] queryEntities=new KGEntity[specStrings.length+otherStrings.length];
					for(int i=0;i<specStrings.length;i++){
						String[] entitySal=specStrings[i].split(" ");
						queryEntities[i]=new KGEntity(Integer.parseInt(entitySal[0]), Double.parseDouble(entitySal[1]));
					}
					for(int i=0;i<otherStrings.length;i++){
						String[] entitySal=otherStrings[i].split(" ");
						queryEntities[i+specStrings.length]=new KGEntity(Integer.parseInt(entitySal[0]), Double.parseDouble(entitySal[1]));
					}
					queryEntitiesList.add(queryEntities);
				}
				
				read.close();

		        // An unrecognised strategy name leaves finder null here, unlike the other run
		        // methods, which fall back to a default finder.
		        IQueryRelaxCent finder = null;
				if (relStrategy.equals("BSC")) {
					finder = new QueryRelaxCentBASIC();
				} else if (relStrategy.equals("OPT")) {
					finder = new QueryRelaxCentOPT();
				} else if (relStrategy.equals("EXP")) {
					finder = new QueryRelaxCentEXPF2M();
				}

				int countloop = 0;
				int dataIndex=0;
				// The data offset applies only to the file the run resumes in, and only during the
				// first diameter pass.
				if(j==currentFileIndex && df==0){
					dataIndex=currentDataIndex;
				}
				for (int k = dataIndex; k < queryEntitiesList.size(); k++) {
					KGEntity[] queryEntities = queryEntitiesList.get(k);
					int[] specEntities=specEntitiesList.get(k);
					countloop++;

					List<QueryRelBean2> runningInfos = new ArrayList<>(3);
					String queryEntityIDs = "";
					// The printed key puts the spec IDs before a ';' and the remaining IDs after
					// it. For the example line it reads "12,7;40"; with isContainTitle false it
					// reads "12,7,40".
					if(isContainTitle){
						for(int i=0;i<specEntities.length;i++){
							queryEntityIDs += specEntities[i] + ",";
						}
						queryEntityIDs=queryEntityIDs.substring(0, queryEntityIDs.length()-1);
						queryEntityIDs+=";";
					}
					// With no spec array every entity is listed after the (absent) ';' part,
					// starting from index 0.
					int otherStart=specEntities==null?0:specEntities.length;
					for (int i = otherStart; i < queryEntities.length; i++) {
						queryEntityIDs += queryEntities[i].id + ",";
					}
					queryEntityIDs = queryEntityIDs.substring(0, queryEntityIDs.length() - 1);
					
					double sumSalience=0;
					for(int i=0;i<queryEntities.length;i++){
						sumSalience+=queryEntities[i].centrality;
					}

					boolean timeout = false;
					for (int times = 0; times < 1; times++) {
						long start = System.currentTimeMillis();
						int[] result = finder.relaxQuery(graphAgent, oracleAgent, delta, queryEntities, specEntities);
						long time=System.currentTimeMillis()-start;
						String resultEntityIDs = "";
						// A null result prints an empty line in place of the result IDs.
						if (result != null) {
							resultEntityIDs += result[0];
							for (int i = 1; i < result.length; i++) {
								resultEntityIDs += "," + result[i];
							}
						}
						System.out.println("**************group " + (k + 1) + "**************");
						System.out.println(queryEntityIDs);
	                    System.out.println(resultEntityIDs);
						System.out.println("time:"+time);
					}
					// Prints a progress count every 10 queries; the final count for the file is
					// printed after the loop.
					if(countloop%10==0){
						System.out.println(countloop);
					}
				}
				System.out.println(countloop);			
			}
			flag=1;
			df=1;
		}
	}
	
	/**
	 * Each line is a comma-separated list of entity IDs, all given centrality 1.0 and no specified
	 * entities. Diameters run from the given delta up to 3.
	 */
	public static void runDataCent(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, String relStrategy, String dataset) throws Exception {
		int flag = 0, df = 0;
		
		for(;delta<4;delta++){
			System.out.println("----------------diameter="+delta+"----------------");
			int index=flag==1?0:currentFileIndex;
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				System.out.println("----------------"+filePath+"----------------");
				List<KGEntity[]> queryEntitiesList = new ArrayList<KGEntity[]>();
				InputStreamReader read = new InputStreamReader(LocalQueryRelaxTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				while ((lineTxt = bufferedReader.readLine()) != null && ++count <= 100) {
					String[] entities=lineTxt.split(",");
					KGEntity[] queryEntities=new KGEntity[entities.length];
					for(int i=0;i<queryEntities.length;i++){
						queryEntities[i]=new KGEntity(Integer.parseInt(entities[i]), 1.0);
					}
					queryEntitiesList.add(queryEntities);
				}
				
				read.close();

		        // EXP and BSC map to their finders; any other name falls back to the OPT finder.
		        IQueryRelaxCent finder = null;
				if (relStrategy.equals("EXP")) {
					finder = new QueryRelaxCentEXPF2M();
				} else if (relStrategy.equals("BSC")) {
					finder = new QueryRelaxCentBASIC();
				} else {
					finder = new QueryRelaxCentOPT();
				}

				int countloop = 0;
				int dataIndex=0;
				if(j==currentFileIndex && df==0){
					dataIndex=currentDataIndex;
				}
				for (int k = dataIndex; k < queryEntitiesList.size(); k++) {
					KGEntity[] queryEntities = queryEntitiesList.get(k);
					countloop++;

					String queryEntityIDs = "";
					// The key is just the comma-joined IDs in file order, with no ';' separator
					// because no entity is specified.
					queryEntityIDs += queryEntities[0].id;
					for (int i = 1; i < queryEntities.length; i++) {
						queryEntityIDs += "," + queryEntities[i].id;
					}

					for (int times = 0; times < 1; times++) {
						long start = System.currentTimeMillis();
						int[] result = finder.relaxQuery(graphAgent, oracleAgent, delta, queryEntities,null);
						long time=System.currentTimeMillis()-start;
						String resultEntityIDs = "";
						if (result != null) {
							resultEntityIDs += result[0];
							for (int i = 1; i < result.length; i++) {
								resultEntityIDs += "," + result[i];
							}
						}
						System.out.println("**************group " + (k + 1) + "**************");
		                System.out.println(queryEntityIDs);
		                System.out.println(resultEntityIDs);
						System.out.println("time:"+time);
					}
					if(countloop%10==0){
						System.out.println(countloop);
					}
				}
				System.out.println(countloop);			
			}
			flag=1;
			df=1;
		}
	}
	
	/**
	 * Each line is "spec IDs;other IDs" with space-separated IDs, and the ';' part must be present
	 * because tempSplit[1] is read unconditionally. All entities get centrality 1.0. Example: "5
	 * 9;14 20" gives specified [5, 9] and query entities 5, 9, 14, 20.
	 */
	public static void runDataCentSpec(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, String relStrategy, String dataset) throws Exception {
		int flag = 0, df = 0;
		
		for(;delta<5;delta++){
			System.out.println("----------------diameter="+delta+"----------------");
			int index=flag==1?0:currentFileIndex;
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				System.out.println("----------------"+filePath+"----------------");
				List<int[]> specEntitiesList = new ArrayList<int[]>();
				List<KGEntity[]> queryEntitiesList = new ArrayList<KGEntity[]>();
				InputStreamReader read = new InputStreamReader(LocalQueryRelaxTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				while ((lineTxt = bufferedReader.readLine()) != null && ++count <= 100) {
					String[] tempSplit=lineTxt.split(";");
					String[] specStrings=tempSplit[0].split(" ");
					String[] otherStrings=tempSplit[1].split(" ");
					
					int[] specEntities=new int[specStrings.length];
					KGEntity[] queryEntities=new KGEntity[specStrings.length+otherStrings.length];
					for(int i=0;i<specStrings.length;i++){
						specEntities[i]=Integer.parseInt(specStrings[i]);
						queryEntities[i]=new KGEntity(Integer.parseInt(specStrings[i]), 1.0);
					}
					for(int i=0;i<otherStrings.length;i++){
						queryEntities[i+specEntities.length]=new KGEntity(Integer.parseInt(otherStrings[i]), 1.0);
					}
					specEntitiesList.add(specEntities);
					queryEntitiesList.add(queryEntities);
				}
				read.close();

		        IQueryRelaxCent finder = null;
				if (relStrategy.equals("EXP")) {
					finder = new QueryRelaxCentEXPF2M();
				} else if (relStrategy.equals("BSC")) {
					finder = new QueryRelaxCentBASIC();
				} else {
					finder = new QueryRelaxCentOPT();
				}

				int countloop = 0;
				int dataIndex=0;
				if(j==currentFileIndex && df==0){
					dataIndex=currentDataIndex;
				}
				for (int k = dataIndex; k < queryEntitiesList.size(); k++) {
					KGEntity[] queryEntities = queryEntitiesList.get(k);
					countloop++;

					String queryEntityIDs = "";
					queryEntityIDs += queryEntities[0].id;
					for (int i = 1; i < queryEntities.length; i++) {
						queryEntityIDs += "," + queryEntities[i].id;
					}

					for (int times = 0; times < 1; times++) {
						long start = System.currentTimeMillis();
						// The spec array for line k is taken from the parallel list, which has the
						// same length and order as queryEntitiesList.
						int[] result = finder.relaxQuery(graphAgent, oracleAgent, delta, queryEntities,specEntitiesList.get(k));
						long time=System.currentTimeMillis()-start;
						String resultEntityIDs = "";
						if (result != null) {
							resultEntityIDs += result[0];
							for (int i = 1; i < result.length; i++) {
								resultEntityIDs += "," + result[i];
							}
						}
						System.out.println("**************group " + (k + 1) + "**************");
		                System.out.println(queryEntityIDs);
		                System.out.println(resultEntityIDs);
						System.out.println("time:"+time);
					}
					if(countloop%10==0){
						System.out.println(countloop);
					}
				}
				System.out.println(countloop);			
			}
			flag=1;
			df=1;
		}
	}

	/**
	 * Diameters step by 2 below 7, so starting at 3 gives passes for 3 and 5. Each query is split
	 * into theme entities and other entities, and every result goes to the database.
	 */
	public static void runData(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, String relStrategy, String dataset) throws Exception {
		int flag = 0, df = 0;
		
		for(;delta<7;delta+=2){
			System.out.println("----------------diameter="+delta+"----------------");
			int index=flag==1?0:currentFileIndex;
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				System.out.println("----------------"+filePath+"----------------");
				List<int[]> themeEntitiesList = new ArrayList<int[]>();
				List<int[]> otherEntitiesList = new ArrayList<int[]>();
				InputStreamReader read = new InputStreamReader(LocalQueryRelaxTest.class.getResourceAsStream(filePath));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				// Wiki lines are space-separated IDs where the first is the sole theme entity and
				// the rest are others, capped at 100 lines. Other datasets use "theme IDs;other
				// IDs" with no line cap.
				if (dataset.equals("Wiki")) {
					while ((lineTxt = bufferedReader.readLine()) != null && ++count <= 100) {
						String[] queryEntities = lineTxt.split(" ");
						int[] otherEntitiesId = new int[queryEntities.length - 1];
						for (int i = 1; i < queryEntities.length; i++) {
							otherEntitiesId[i - 1] = Integer.parseInt(queryEntities[i]);
						}
						themeEntitiesList.add(new int[] { Integer.parseInt(queryEntities[0]) });
						otherEntitiesList.add(otherEntitiesId);
					}
				} else {
					while ((lineTxt = bufferedReader.readLine()) != null) {
						count++;
						String[] splitEntities = lineTxt.split(";");
						String[] themeEntities = splitEntities[0].split(" ");
						String[] otherEntities = splitEntities[1].split(" ");

						int[] themeEntitiesId = new int[themeEntities.length];
						int[] otherEntitiesId = new int[otherEntities.length];
						for (int i = 0; i < themeEntities.length; i++) {
							themeEntitiesId[i] = Integer.parseInt(themeEntities[i]);
						}
						themeEntitiesList.add(themeEntitiesId);

						for (int i = 0; i < otherEntities.length; i++) {
							otherEntitiesId[i] = Integer.parseInt(otherEntities[i]);
						}
						otherEntitiesList.add(otherEntitiesId);
					}
				}
				
				read.close();

		        // Any name not matched below selects QueryRelaxationOPTpds.
		        IQueryRelaxation finder = null;
				if (relStrategy.equals("EXP")) {
					finder = new QueryRelaxationEXP();
				} else if (relStrategy.equals("BSC")) {
					finder = new QueryRelaxationBSC();
				} else if (relStrategy.equals("OPT")) {
					finder = new QueryRelaxationOPT();
				} else if (relStrategy.equals("OPTpd")) {
					finder = new QueryRelaxationOPTpd();
				} else if (relStrategy.equals("OPTps")) {
					finder = new QueryRelaxationOPTps();
				} else {
					finder = new QueryRelaxationOPTpds();
				}

				int countloop = 0;
				int dataIndex=0;
				if(j==currentFileIndex && df==0){
					dataIndex=currentDataIndex;
				}
				for (int k = dataIndex; k < themeEntitiesList.size(); k++) {
					int[] themeEntities = themeEntitiesList.get(k);
					int[] otherEntities = otherEntitiesList.get(k);
					countloop++;

					List<QueryRelBean2> runningInfos = new ArrayList<>(3);
					String queryEntityIDs = "";
					queryEntityIDs += themeEntities[0];
					for (int i = 1; i < themeEntities.length; i++) {
						queryEntityIDs += "," + themeEntities[i];
					}
					// Both arrays must be non-empty because element 0 of each is read; the key
					// looks like "3,8;11,20".
					queryEntityIDs += ";" + otherEntities[0];
					for (int i = 1; i < otherEntities.length; i++) {
						queryEntityIDs += "," + otherEntities[i];
					}

					boolean timeout = false;
					for (int times = 0; times < 1; times++) {
						// The worker appends its record to runningInfos; a return of
						// Long.MAX_VALUE means it did not finish within 100000 ms.
						long runTime = timoutService(finder, graphAgent, oracleAgent, delta, themeEntities, otherEntities,
								relStrategy, runningInfos, 100000);
						timeout = runTime == Long.MAX_VALUE;

						if (timeout) {
							System.out.println("Time out");
							// A timed-out query is still stored, with the limit as its running
							// time, -1 as the association count and "unknown" as the associated
							// IDs.
							QueryRelBean2 bean = new QueryRelBean2(queryEntityIDs, relStrategy,
									themeEntities.length + otherEntities.length, delta, 100000, -1, "unknown");
							saveRecord(bean, dataset);
							// Stops the repeat loop after a timeout, and the timeout flag makes
							// the later median step skip this query.
							break;
						} else {
							System.out.println("**************group " + (k + 1) + "**************");
							QueryRelBean2 bean = runningInfos.get(0);
							System.out.println(bean.associateEntityIDs + " " + bean.associateEntityNumber);
							System.out.println("time= " + bean.runningTime + "ms");
						}
					}
					if (!timeout) {
						// With one run per query the list holds a single record, so the median
						// index size()/2 is 0; with three runs it would be index 1 of the sorted
						// list.
						Collections.sort(runningInfos, runningTimeCMP);
						// the run with the median running time
						QueryRelBean2 middleRuntimeBean = runningInfos.get(runningInfos.size() / 2).clone();

						saveRecord(middleRuntimeBean, dataset);
						if(countloop%10==0){
							System.out.println(countloop);
						}
					}
				}
				System.out.println(countloop);			
			}
			flag=1;
			df=1;
		}
	}

	/**
	 * Orders records by ascending running time, comparing the values directly instead of
	 * subtracting them, so large long values cannot overflow the result.
	 */
	public static Comparator<QueryRelBean2> runningTimeCMP = new Comparator<QueryRelBean2>() {
		@Override
		public int compare(QueryRelBean2 o1, QueryRelBean2 o2) {
			if (o1.runningTime < o2.runningTime) {
				return -1;
			} else if (o1.runningTime > o2.runningTime) {
				return 1;
			}
			return 0;
		}
	};

	/**
	 * Adds a record to the MySQL database.
	 */
	public static void saveRecord(QueryRelBean2 queryRelBean, String dataset) throws Exception {
		// Opens a fresh connection for each record and closes it, with its statement, on leaving
		// the try, also on failure.
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			// Autocommit is turned off, so the insert becomes visible only through the commit
			// below; a failure before commit leaves no row behind.
			conn.setAutoCommit(false);
			PreparedStatement pstmt = null;		
				
			// The table name is fixed, so every record goes to the same table whatever dataset
			// holds.
			String sql = "insert into `" + "LP50_test" + "`"
					+ "(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`"
					+ ",`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, queryRelBean.queryEntityIDs);
			pstmt.setString(2, queryRelBean.relaxStrategy);
			pstmt.setInt(3, queryRelBean.queryEntityNumber);
			pstmt.setInt(4, queryRelBean.diameter);
			pstmt.setLong(5, queryRelBean.runningTime);
			pstmt.setInt(6, queryRelBean.associateEntityNumber);
			pstmt.setString(7, queryRelBean.associateEntityIDs);
			// The batch holds exactly one row per call.
			pstmt.addBatch();

			pstmt.executeBatch();
			conn.commit();
			pstmt.close();
		}
	}

	/**
	 * Runs the finder on a separate thread and waits at most timeout milliseconds. It returns the
	 * thread's measured time if the thread ended, and Long.MAX_VALUE if it is still running or the
	 * wait was interrupted.
	 */
	public static long timoutService(IQueryRelaxation finder, GraphAgent graphAgent,
			OracleAgent oracleAgent, int delta, int[] themeEntities, int[] otherEntities, String relStrategy,
			List<QueryRelBean2> runningInfos, long timeout) {
		long time = Long.MAX_VALUE;
		CustomedThread subThread = new CustomedThread(finder, graphAgent, oracleAgent, delta, themeEntities,
				otherEntities, relStrategy, runningInfos);
		subThread.start();
		try {
			subThread.join(timeout);
			// Once the thread is no longer alive after join, its writes to lastTime and
			// runningInfos are visible to this thread.
			if (!subThread.isAlive()) {
				time = subThread.lastTime;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If the worker is still running it is stopped here; if it already finished the call has
		// no effect.
		subThread.stop();
		return time;
	}

	/**
	 * Worker thread that performs one relaxation call and appends one QueryRelBean2 record to the
	 * shared list passed in by the caller.
	 */
	public static class CustomedThread extends Thread {
		/**
		 * Stays Long.MAX_VALUE until run finishes, matching the timeout marker that timoutService
		 * returns.
		 */
		public long lastTime = Long.MAX_VALUE;
		public IQueryRelaxation finder;
		public GraphAgent graphAgent;
		public OracleAgent oracleAgent;
		public int delta;
		int[] themeEntities;
		int[] otherEntities;
		String relStrategy = null;
		List<QueryRelBean2> runningInfos;
		String queryEntityIDs = "";
		int[] entities=null;

		public CustomedThread(IQueryRelaxation finder, GraphAgent graphAgent, OracleAgent oracleAgent,
				int delta, int[] themeEntities, int[] otherEntities, String relStrategy,
				List<QueryRelBean2> runningInfos) {
			this.finder = finder;
			this.graphAgent = graphAgent;
			this.oracleAgent = oracleAgent;
			this.delta = delta;
			this.themeEntities = themeEntities;
			this.otherEntities = otherEntities;

			// Builds the same "theme;other" key as runData so the stored record is keyed
			// identically; both arrays must be non-empty.
			this.queryEntityIDs += themeEntities[0];
			for (int i = 1; i < themeEntities.length; i++) {
				this.queryEntityIDs += "," + themeEntities[i];
			}
			this.queryEntityIDs += ";" + otherEntities[0];
			for (int i = 1; i < otherEntities.length; i++) {
				this.queryEntityIDs += "," + otherEntities[i];
			}
			this.relStrategy = relStrategy;
			this.runningInfos = runningInfos;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {
				// The agents are cast to their memory types inside the try, so a non-memory agent
				// makes the cast fail, is caught below, and is recorded as "noassociation".
				this.entities= finder.relaxQuery((MemoryGraphAgent)graphAgent, (MemoryOracleAgent)oracleAgent, delta, themeEntities,
						otherEntities);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The time is taken even when relaxQuery threw, so a failed call still produces a
			// record with its elapsed time.
			lastTime = System.currentTimeMillis() - start;
			String associateEntityIDs = "";
			if (this.entities != null) {
				// Each ID is followed by a comma, so the stored string ends with one, for example
				// "4,8,".
				for (int id : this.entities) {
					associateEntityIDs += id + ",";
				}
			} else {
				associateEntityIDs = "noassociation";
			}
			// The association count is 0 when no result was returned, matching the "noassociation"
			// string.
			int asonum = this.entities == null ? 0 : this.entities.length;
			QueryRelBean2 bean = new QueryRelBean2(queryEntityIDs, relStrategy,
					themeEntities.length + otherEntities.length, delta, lastTime, asonum, associateEntityIDs);
			this.runningInfos.add(bean);
		}
	}

}

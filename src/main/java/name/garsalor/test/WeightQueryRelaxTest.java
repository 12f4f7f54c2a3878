/*
 * Runs query-relaxation strategies over files of weighted query entities and stores timing and
 * result rows in a MySQL table. main points DbUtils at the database, builds one in-memory graph
 * and oracle, and passes them to runData once for each strategy setting. runData parses each file
 * into query entities and runs each query on a CustomedThread through timoutService with a 100000
 * ms limit. It keeps the median of three timed runs, or writes a timeout row, and saves the row
 * through saveRecord. Worker threads add their results to a list that runData owns and sorts after
 * each query.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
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

public class WeightQueryRelaxTest {

	public static void main(String[] args) throws Exception {
		DbUtils.password = "CHANGE_ME";
		DbUtils.username = "root";
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		String[] candidateFilePath = { //
				"/qrel/NewsIRQuery5.txt",//
				"/qrel/NewsIRQuery6.txt",//
				"/qrel/NewsIRQuery7.txt",//
				"/qrel/NewsIRQuery8.txt",//
				"/qrel/NewsIRQuery9.txt",//
				"/qrel/NewsIRQuery10.txt",//
				"/qrel/NewsIRQuery11.txt",//
				"/qrel/NewsIRQuery12.txt",//
				"/qrel/NewsIRQuery13.txt",//
				"/qrel/NewsIRQuery14.txt",//
				"/qrel/NewsIRQuery15.txt",//
				"/qrel/NewsIRQuery16.txt",//
				"/qrel/NewsIRQuery17.txt",//
				"/qrel/NewsIRQuery18.txt",//
				"/qrel/NewsIRQuery19.txt",//
				"/qrel/NewsIRQuery20.txt",//
				"/qrel/NewsIRQuery21.txt",//
				"/qrel/NewsIRQuery22.txt",//
				"/qrel/NewsIRQuery23.txt",//
				"/qrel/NewsIRQuery24.txt",//
				"/qrel/NewsIRQuery25.txt",//
				"/qrel/NewsIRQuery26.txt",//
				"/qrel/NewsIRQuery27.txt",//
				"/qrel/NewsIRQuery28.txt",//
				"/qrel/NewsIRQuery29.txt",//
				"/qrel/NewsIRQuery30.txt",//
				"/qrel/NewsIRQuery31.txt",//
				"/qrel/NewsIRQuery32.txt",//
				"/qrel/NewsIRQuery33.txt",//
				"/qrel/NewsIRQuery34.txt", };

		// The graph and oracle are built once and reused by every runData call, so the three runs
		// below share the same in-memory data.
		Configuration conf = Configuration.loadConf();
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder
				.build(conf.getDirPath());
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);

		// BSCF has no branch in runData, so it falls to the default QueryRelaxCentBSCF2M. This run
		// starts at file index 8 (/qrel/NewsIRQuery13.txt) and data index 0. It covers only
		// diameter 4, because runData loops while delta is below 5.
		runData(candidateFilePath, 4, 8, 0, graphAgent, oracleAgent, "BSCF",
				false);
		// Both EXPF runs start at file 0 and differ only in isContainTitle, which decides whether
		// theme IDs or null are passed to the finder as specEntities.
		runData(candidateFilePath, 4, 0, 0, graphAgent, oracleAgent, "EXPF",
				true);
		runData(candidateFilePath, 4, 0, 0, graphAgent, oracleAgent, "EXPF",
				false);

		System.out.println("end");

	}

	public static void runData(String[] fileNames, int delta,
			int currentFileIndex, int currentDataIndex,
			MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent,
			String relStrategy, boolean isContainTitle) throws Exception {
		int flag = 0;
		int df = 0;
		// Overwritten for every parsed line, so the timeout query after a file uses the entity
		// count of that file's last line.
		int queryEntityNum = 0;

		for (; delta < 5; delta++) {
			System.out
					.println("----------------diameter=" + delta + "----------------");
			// 设置当前文件索引。同时避免重复执行
			int index = flag == 1 ? 0 : currentFileIndex;
			for (int j = index; j < fileNames.length; j++) {
				String filePath = fileNames[j];
				System.out
						.println("----------------" + filePath + "----------------");
				List<int[]> specEntitiesList = new ArrayList<>();
				List<KGEntity[]> queryEntitiesList = new ArrayList<KGEntity[]>();
				InputStreamReader read = new InputStreamReader(
						LocalQueryRelaxTest.class.getResourceAsStream(filePath));

				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					count++;

					// A line reads "theme entries;other entries", each entry being "id salience"
					// and entries separated by commas; without a ';' every entry is a theme and
					// the others stay empty. Example: "12 0.5,7 0.2;9 0.1" gives themes 12 and 7
					// and other 9.
					String[] tempSplit = lineTxt.split(";");
					String[] specStrings = tempSplit[0].split(",");
					String[] otherStrings = new String[] {};

					if (tempSplit.length == 2) {
						otherStrings = tempSplit[1].split(",");
					}

					queryEntityNum = specStrings.length + otherStrings.length;

					// Without titles null is stored, yet theme entries still go first in
					// queryEntities; the two lists stay index-aligned either way.
					if (isContainTitle) {
						int[] specEntities = new int[specStrings.length];
						for (int i = 0; i < specStrings.length; i++) {
							String[] entitySal = specStrings[i].split(" ");
							specEntities[i] = Integer.parseInt(entitySal[0]);
						}
						specEntitiesList.add(specEntities);
					} else {
						specEntitiesList.add(null);
					}

					// Themes fill the front of the array and others follow, which the ID string
					// below relies on when it starts the others at specEntities.length.
					KGEntity[] queryEntities = new KGEntity[specStrings.length
							+ otherStrings.length];
					for (int i = 0; i < specStrings.length; i++) {
						String[] entitySal = specStrings[i].split(" ");
						queryEntities[i] = new KGEntity(
								Integer.parseInt(entitySal[0]), Double
										.parseDouble(entitySal[1]));
					}
					for (int i = 0; i < otherStrings.length; i++) {

						String[] entitySal = otherStrings[i].split(" ");
						queryEntities[i + specStrings.length] = new KGEntity(
								Integer.parseInt(entitySal[0]), Double
										.parseDouble(entitySal[1]));
					}

					queryEntitiesList.add(queryEntities);
				}
				read.close();

				// One finder is made per file and reused for every query and repeat run of that
				// file. Any strategy name other than BASIC, OPT and EXPF selects
				// QueryRelaxCentBSCF2M.
				IQueryRelaxCent finder = null;
				if (relStrategy.equals("BASIC")) {
					finder = new QueryRelaxCentBASIC();
				} else if (relStrategy.equals("OPT")) {
					finder = new QueryRelaxCentOPT();
				} else if (relStrategy.equals("EXPF")) {
					finder = new QueryRelaxCentEXPF2M();
				} else {
					finder = new QueryRelaxCentBSCF2M();
				}

				int countloop = 0;
				int dataIndex = 0;
				// currentDataIndex applies only to the start file on the first diameter, while df
				// is still 0.
				if (j == currentFileIndex && df == 0) {
					dataIndex = currentDataIndex;
				}
				for (int k = dataIndex; k < queryEntitiesList.size(); k++) {
					KGEntity[] queryEntities = queryEntitiesList.get(k);
					int[] specEntities = specEntitiesList.get(k);

					countloop++;
					List<WeightQueryRelBean> runningInfos = new ArrayList<WeightQueryRelBean>(
							3);
					// Builds the ID string used by timeout rows: "theme IDs;other IDs" with
					// titles, otherwise all IDs joined by commas. The final substring drops the
					// trailing comma, or the ';' when there are no others: "1,2;3," becomes
					// "1,2;3" and "1,2;" becomes "1,2".
					String queryEntityIDs = "";
					if (isContainTitle) {
						for (int i = 0; i < specEntities.length; i++) {
							queryEntityIDs += specEntities[i] + ",";
						}
						queryEntityIDs = queryEntityIDs.substring(0,
								queryEntityIDs.length() - 1)
								+ ";";
					}

					int otherStart = specEntities == null ? 0 : specEntities.length;
					for (int i = otherStart; i < queryEntities.length; i++) {

						queryEntityIDs += queryEntities[i].id + ",";
					}
					queryEntityIDs = queryEntityIDs.substring(0,
							queryEntityIDs.length() - 1);
					double sumSalience = 0.0;
					for (int i = 0; i < queryEntities.length; i++) {
						sumSalience += queryEntities[i].centrality;
					}

					// Each completed run appends one bean to runningInfos, so three completed runs
					// leave three beans. A timeout writes one row with association count -1,
					// "unknown" entities and a 100000 ms running time, and skips the remaining
					// repeats of this query.
					boolean timeout = false;
					int times = 0;
					while (times < 3) {
						long runTime = timoutService(finder, graphAgent,
								oracleAgent, delta, queryEntities, specEntities,
								relStrategy, runningInfos, 100000, isContainTitle);
						timeout = runTime == Long.MAX_VALUE;
						if (!timeout) {
							times++;
						} else {
							System.out.println("Time out");
							long preSearchTime = 0;
							long searchCertTime = 0;
							if (isContainTitle) {
								searchCertTime = 100000;
								preSearchTime = 100000;
							}
							// 记录因时间而失效的运行结果
							WeightQueryRelBean queryRel = new WeightQueryRelBean(queryEntityIDs,
									relStrategy, queryEntities.length, sumSalience,
									delta, 100000, preSearchTime, searchCertTime,
									-1, "unknown", 0.0);
							saveRecord(queryRel);
							break;
						}
					}

					if (!timeout) {
						// After sorting by running time, index 1 holds the median of the three
						// runs: for 40, 55 and 120 ms, a clone of the 55 ms bean is saved. Its ID
						// string comes from CustomedThread and contains no ';'.
						Collections.sort(runningInfos, runningTimeCMP);
						WeightQueryRelBean queryRel = runningInfos.get(1).clone();

						saveRecord(queryRel);
						if (countloop % 10 == 0) {
							System.out.println(countloop);
						}
					}

				}
				System.out.println(countloop);

				// Counts timeout rows for this strategy, entity count, diameter and theme use (rows
				// with themes hold a ';'). At 40 or more, the rest of the files are skipped for this
				// diameter, but the next diameter still runs.
				String sql = "select count(*) from queryrelax_NewsIR where relax_strategy=?"
						+ " and association_entity_number=-1 and query_entity_number="
						+ queryEntityNum + " and diameter=? and query_entities "
						+ (isContainTitle ? "" : "not ") + "like '%;%'";
				Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, relStrategy);
				pstmt.setInt(2, delta);
				ResultSet rs = pstmt.executeQuery();
				rs.next();
				int timeoutCount = rs.getInt(1);
				rs.close();
				pstmt.close();
				conn.close();
				if (timeoutCount >= 40) {
					// 超时记录达到40条时停止执行
					break;
				}
			}
			flag = 1;
			df = 1;
		}
	}

	/**
	 * Orders beans by ascending runningTime using comparisons rather than subtraction, so long
	 * differences are never narrowed to int.
	 */
	public static Comparator<WeightQueryRelBean> runningTimeCMP = new Comparator<WeightQueryRelBean>() {

		@Override
		public int compare(WeightQueryRelBean o1, WeightQueryRelBean o2) {
			if (o1.runningTime < o2.runningTime) {
				return -1;
			} else if (o1.runningTime > o2.runningTime) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Inserts one row over its own connection and transaction. The eleven parameters follow the
	 * column order, and the batch holds only this row.
	 */
	public static void saveRecord(WeightQueryRelBean queryRel) throws Exception {
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = null;

		pstmt = conn.prepareStatement("insert into queryrelax_NewsIR("
				+ "`query_entities`,"
				+ "`relax_strategy`,"
				+ "`query_entity_number`,"
				+ "`sum_salience`,"
				+ "`diameter`,"
				+ "`runing_time`,"
				+ "`presearch_time`,"
				+ "`searchcert_time`,"
				+ "`association_entity_number`,"
				+ "`association_entities`,"
				+ "`result_salience`"
				+ ") values(?,?,?,?,?,?,?,?,?,?,?);");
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
		pstmt.addBatch();
		pstmt.executeBatch();
		conn.commit();

		pstmt.close();
		conn.close();
	}

	/**
	 * Runs one relaxation on a new CustomedThread and waits at most timeout milliseconds. A
	 * finished thread's measured lastTime is returned. If the thread is still alive or the wait is
	 * interrupted, Long.MAX_VALUE is returned, which runData reads as a timeout. stop is called in
	 * every case, including on a thread that has already ended.
	 */
	public static long timoutService(IQueryRelaxCent finder,
			GraphAgent graphAgent, OracleAgent oracleAgent, int delta,
			KGEntity[] queryEntities, int[] specEntities, String relStrategy,
			List<WeightQueryRelBean> runningInfos, long timeout,
			boolean isContainTitle) {
		long time = Long.MAX_VALUE;
		final CustomedThread subThread = new CustomedThread(finder,
				graphAgent, oracleAgent, delta, queryEntities, specEntities,
				relStrategy, runningInfos, isContainTitle);
		subThread.start();
		try {
			subThread.join(timeout);
			if (!subThread.isAlive()) {
				time = subThread.lastTime;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		subThread.stop();
		return time;

	}

	/**
	 * Makes one relaxQuery call and turns its result into a WeightQueryRelBean appended to the
	 * shared runningInfos list. lastTime stays Long.MAX_VALUE until run measures it.
	 */
	public static class CustomedThread extends Thread {

		// 用于存储程序的执行时间
		public long lastTime = Long.MAX_VALUE;

		public IQueryRelaxCent finder;

		public GraphAgent graphAgent;

		public OracleAgent oracleAgent;

		public int delta = 0;

		KGEntity[] queryEntities;
		int[] specEntities;

		String relStrategy;

		List<WeightQueryRelBean> runningInfos;

		String queryEntityIDs = "";
		double sumSalience = 0.0;
		int[] entities = null;
		double resultSalience = 0.0;
		boolean isContainTitle;

		public CustomedThread(IQueryRelaxCent finder, GraphAgent graphAgent,
				OracleAgent oracleAgent, int delta, KGEntity[] queryEntities,
				int[] specEntities, String relStrategy,
				List<WeightQueryRelBean> runningInfos, boolean isContainTitle) {
			this.finder = finder;
			this.graphAgent = graphAgent;
			this.oracleAgent = oracleAgent;
			this.delta = delta;
			this.queryEntities = queryEntities;
			this.specEntities = specEntities;
			// Reads queryEntities[0] without a check, so the array must hold at least one entity.
			// IDs are joined by commas only, with no ';' between themes and others.
			queryEntityIDs += queryEntities[0].id;
			for (int i = 1; i < queryEntities.length; i++) {
				queryEntityIDs += "," + queryEntities[i].id;
			}
			for (int i = 0; i < queryEntities.length; i++) {
				sumSalience += queryEntities[i].centrality;
			}
			this.relStrategy = relStrategy;
			this.runningInfos = runningInfos;
			this.isContainTitle = isContainTitle;

		}

		@Override
		public void run() {

			long start = System.currentTimeMillis();

			try {
				// The agents are cast to their memory implementations. A failed cast or any
				// exception from the finder is printed, leaves entities null and still produces a
				// timed result.
				entities = finder.relaxQuery((MemoryGraphAgent) graphAgent,
						(MemoryOracleAgent) oracleAgent, delta, queryEntities,
						specEntities);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lastTime = System.currentTimeMillis() - start;

			// Every returned ID gets a trailing comma, including the last one.
			String associateEntityIDs = "";
			if (entities != null) {
				for (int id : entities) {
					associateEntityIDs += id + ",";
				}
			} else {
				// 没有relaxation结果
				associateEntityIDs = "noassociation";
			}

			int asonum = (entities == null ? 0 : entities.length);
			// Sums the centrality of returned IDs that are also query entities; the break counts
			// each returned ID at most once. Example: query entities 5 (0.3) and 8 (0.2) with
			// result {5, 11} give 0.3.
			if (entities != null) {
				for (int i = 0; i < entities.length; i++) {
					for (int j = 0; j < queryEntities.length; j++) {
						if (entities[i] == queryEntities[j].id) {
							resultSalience += queryEntities[j].centrality;
							break;
						}
					}
				}
			}

			long preSearchTime = 0;
			long searchCertTime = 0;
			// Phase times are read only from BASIC and OPT finders and only with titles; every
			// other case stores 0 for both.
			if (isContainTitle) {
				if (finder instanceof QueryRelaxCentBASIC) {
					preSearchTime = ((QueryRelaxCentBASIC) finder).preSearchTime;
					searchCertTime = ((QueryRelaxCentBASIC) finder).searchCertTime;
				} else if (finder instanceof QueryRelaxCentOPT) {
					preSearchTime = ((QueryRelaxCentOPT) finder).preSearchTime;
					searchCertTime = ((QueryRelaxCentOPT) finder).searchCertTime;
				}
			}
			WeightQueryRelBean queryRel = new WeightQueryRelBean(queryEntityIDs, relStrategy,
					queryEntities.length, sumSalience, delta, lastTime,
					preSearchTime, searchCertTime, asonum, associateEntityIDs,
					resultSalience);
			runningInfos.add(queryRel);
		}
	}
}

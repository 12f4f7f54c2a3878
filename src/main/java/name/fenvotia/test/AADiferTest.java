/*
 * Times association queries over a knowledge graph held in memory, one relaxation strategy and
 * graph radius at a time, and prints each group's running time and the entity ids it found. main
 * builds the graph and oracle from the configured directory, wraps both in agents and calls
 * runData2 once per strategy. runData2 reads query groups from a classpath text file and picks an
 * IQueryRel by strategy name. It hands each group to timoutService, which runs the query on a
 * CustomedThread and waits up to a time limit. The worker adds one QueryRelBean2 to a shared list
 * that the caller reads once the worker has finished. saveRecord and saveRecords write such beans
 * to MySQL tables through DbUtils.
 */
package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinderBSCM2F;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.IQueryRel;
import name.fenvotia.alg.QueryRelBasic;
import name.fenvotia.alg.QueryRelOptP;
import name.fenvotia.alg.QueryRelOptPD;
import name.fenvotia.alg.QueryRelOptPDS;
import name.fenvotia.alg.QueryRelOptPS;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class AADiferTest {
	
	public static void main(String[] args) throws Exception{
		// DbUtils takes its connection settings from static fields, so they are set before
		// anything opens a connection.
		DbUtils.password = "<password>";
		DbUtils.username = "root";
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		//配置文件初始化
		Configuration conf = Configuration.loadConf();
		//内存中维护的知识图谱
		DirectedMultigraph<Integer,IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
		//将图知识图谱托管给agent，便于获取图谱信息执行查询
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		//构造unary oracle
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());
		//构造oracle agent，中转查询
		OracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		//设置查询图半径
		int delta = 4;
		//查询测试文本路径
		String [] candidateFilePath = new String[]{"/LinkedMDB_queryPairs3.txt"};
		//选择查询松弛方式
		String relStrategy = "OptP";  //"OptP","OptPD","OptPS","OptPDS"
		//选择查询测试类型
		String arg = "random";
		//记录查询时间
		long start = System.currentTimeMillis();
		
		// BASIC starts at radius 4 and so runs radii 4, 5 and 6; BSCM starts at 3 and adds a
		// fourth pass at radius 3.
		runData2(new String[]{"/LinkedMDB_queryPairs3.txt"},4,0,0,graphAgent,oracleAgent,"BASIC",arg);
		runData2(new String[]{"/LinkedMDB_queryPairs3.txt"},3,0,0,graphAgent,oracleAgent,"BSCM",arg);
		
		System.out.println("time :"+(System.currentTimeMillis()-start)+"ms");
		
	}
	
	/**
	 * Runs every radius from delta up to 6 inclusive over every file. Only the first radius
	 * honours currentFileIndex and currentDataIndex as a resume point; flag and df then make later
	 * radii start again from file 0 and group 0.
	 */
	public static void runData2(String[] fileNames, int delta,int currentFileIndex,int currentDataIndex,MemoryGraphAgent graphAgent,OracleAgent oracleAgent,String relStrategy,String arg) throws Exception{
			int flag = 0;
			int df = 0;

			for (; delta<7; delta++){
				int index = flag==1?0:currentFileIndex;
				for (int j = index; j<fileNames.length; j++){
					String filePath = fileNames[j];
					System.out.println("------------------------"+filePath+"------------------------");
					
					List<int []> queryGroups = new ArrayList<int []>();
					// getResourceAsStream looks the name up on the classpath; if no resource has
					// that name it returns null and the reader cannot be built.
					InputStreamReader read = new InputStreamReader(AADiferTest.class.getResourceAsStream(filePath));
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					int count = 0;
					while ((lineTxt = bufferedReader.readLine()) != null) {
						count++;
						if (count<26) continue;
						if (count>26) break;
						String[] temp = lineTxt.split(",");
						int[] idArray = new int[temp.length];
						for(int i=0;i<temp.length;i++)
						{
							idArray[i] = Integer.parseInt(temp[i]);
						}
						queryGroups.add(idArray);
					}
					read.close();
					// A new finder is built for each file and radius. Any name that matches none
					// of the listed strategies falls through to QueryRelOptPDS.
					IQueryRel finder = null;
					//动态构造不同的查询处理框架
					if (relStrategy.equals("BSCM"))       finder = new AssociationFinderBSCM2F();
					else if (relStrategy.equals("BASIC")) finder = new QueryRelBasic();
					else if (relStrategy.equals("OptP"))  finder = new QueryRelOptP();
					else if (relStrategy.equals("OptPD")) finder = new QueryRelOptPD();
					else if (relStrategy.equals("OptPS")) finder = new QueryRelOptPS();
					else                                     finder = new QueryRelOptPDS();

					int countloop = 0;
					int dataIndex = 0;
					// The saved group index applies only to the first file of the first radius.
					if (j==currentFileIndex && df==0) dataIndex = currentDataIndex;
					for (int k=dataIndex; k<queryGroups.size(); k++){
						//依次执行每个查询组
						int[] group = queryGroups.get(k);
						countloop++ ;
						List<QueryRelBean2> runningInfos = new ArrayList<QueryRelBean2>(3);
						
						//拼接当前查询实体组id
						String queryEntityIDs = "";//用于join查询到的记录
						for(int id : group)
							queryEntityIDs += id+",";
										
						//执行查询并检测超时
						long maxTime = 1000000;
						boolean timeout = false;
						// Runs the query only once (times 0 only).
						for (int times = 0; times<1; times++)
						{
							long runTime = timoutService(finder,graphAgent, oracleAgent, delta, group, relStrategy, runningInfos, maxTime);
							// Long.MAX_VALUE is the sentinel that timoutService returns when the
							// worker has not finished in time.
							timeout = (runTime==Long.MAX_VALUE);
							if (timeout){
								System.out.println("***************group "+(k+1)+":Time out***************");
								QueryRelBean2 queryRel = new QueryRelBean2(queryEntityIDs, relStrategy,group.length,delta,maxTime,-1,"unknown");
								break;
							}
						}
						//处理完毕当前输入查询组，输出结果
						if (!timeout){
							// runningInfos holds exactly the one bean the finished worker added,
							// so index 0 is this group's result.
							System.out.println("group "+(k+1)+":"+runningInfos.get(0).runningTime+"ms");
							System.out.println(runningInfos.get(0).associateEntityIDs);
							if (countloop%10==0)
								System.out.println(countloop);
						}
					}
					System.out.println(countloop);
			}
			flag = 1;
			df = 1;
		}
			
	}
	
	/**
	 * Inserts one bean in its own transaction. The arg "random" writes to queryrelax and any other
	 * value writes to 0queryrelaxarti. The connection is closed in finally even if the insert
	 * fails.
	 */
	public static void saveRecord(QueryRelBean2 queryRel, String arg) throws Exception{
		Connection conn = DbUtils.newInstance().getConnectin();
		try {
			conn.setAutoCommit(false);
			PreparedStatement pstmt = null;
			if (arg.equals("random"))
				 pstmt = conn.prepareStatement("INSERT `queryrelax`"
					+"(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,"
					+"`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
			else if (arg.equals("artificial"))
				pstmt = conn.prepareStatement("INSERT `0queryrelaxarti`"
						+"(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,"
						+"`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
			else
				pstmt = conn.prepareStatement("INSERT `0queryrelaxarti`"
						+"(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,"
						+"`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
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
		} finally {
			conn.close();
		}
	}
	
	/**
	 * Orders beans by ascending runningTime. It compares the values instead of subtracting them,
	 * so two long times never overflow when narrowed to an int.
	 */
	public static Comparator<QueryRelBean2> runningTimeCMP = new Comparator<QueryRelBean2>() {
		
		public int compare(QueryRelBean2 o1, QueryRelBean2 o2) {
			if (o1.runningTime<o2.runningTime)
				return -1;
			else if (o1.runningTime>o2.runningTime)
				return 1;
			else
				return 0;
		}
	};
	
	/**
	 * Writes all beans as one batch and commits once. arg must be "random" (queryrelax_nooracle)
	 * or "artificial" (queryrelax_artificial_nooracle); any other value leaves pstmt null. An
	 * empty list runs an empty batch and commits nothing.
	 */
	public static void saveRecords(List<QueryRelBean2> queryRels, String arg) throws Exception{
		Connection conn = DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt = null;
		if (arg.equals("random"))
			 pstmt = conn.prepareStatement("INSERT `queryrelax_nooracle`"
				+"(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,"
				+"`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		
		if (arg.equals("artificial"))
			 pstmt = conn.prepareStatement("INSERT `queryrelax_artificial_nooracle`"
				+"(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,"
				+"`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		for (QueryRelBean2 bean : queryRels){
			pstmt.setString(1, bean.queryEntityIDs);
			pstmt.setString(2, bean.relaxStrategy);
			pstmt.setInt(3, bean.queryEntityNumber);
			pstmt.setInt(4, bean.diameter);
			pstmt.setLong(5, bean.runningTime);
			pstmt.setInt(6, bean.associateEntityNumber);
			pstmt.setString(7, bean.associateEntityIDs);
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}
	
	/**
	 * Starts a worker for one query and waits at most timeout ms for it. If the worker has
	 * finished, the result is its measured lastTime; if it is still alive or the wait is
	 * interrupted, the result stays Long.MAX_VALUE. stop is called in both cases.
	 */
	public static long timoutService(IQueryRel finder, GraphAgent graphAgent, OracleAgent oracleAgent, int delta,
			int[] queryEntities, String relStrategy, List<QueryRelBean2> runningInfos, long timeout) {
		long time = Long.MAX_VALUE;
		CustomedThread subThread = new CustomedThread(finder, graphAgent, oracleAgent, delta, queryEntities, relStrategy,
				runningInfos);
		subThread.start();
		try {
			// join returns early as soon as the worker ends. join also ensures the caller sees the
			// worker's writes to lastTime and runningInfos.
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
	 * Runs one relaxQuery call off the caller's thread and records its time and result into a list
	 * shared with the caller.
	 */
	public static class CustomedThread extends Thread{
		
		/**
		 * Stays Long.MAX_VALUE until run finishes timing the query.
		 */
		public long lastTime = Long.MAX_VALUE;
		public IQueryRel finder;
		public GraphAgent graphAgent;
		public OracleAgent oracleAgent;
		public int delta;
		int[] queryEntities;
		String relStrategy;
		List<QueryRelBean2> runningInfos;
		String queryEntityIDs = "";
		int[] entities = null;
		
		public CustomedThread(IQueryRel finder,GraphAgent graphAgent,OracleAgent oracleAgent,int delta, int[] queryEntities, String relStrategy,
				List<QueryRelBean2> runningInfos){
			this.finder = finder;
			this.graphAgent = graphAgent;
			this.oracleAgent = oracleAgent;
			this.delta = delta;
			this.queryEntities = queryEntities;
			// Builds the id key with a trailing comma, for example {5,9} gives "5,9,".
			for (int id : queryEntities)
				queryEntityIDs += id+",";
			this.relStrategy = relStrategy;
			this.runningInfos = runningInfos;
		}
		public void run(){
			long start = System.currentTimeMillis();
			try {
				// The cast is inside the try, so a graph agent that is not a MemoryGraphAgent is
				// caught like any other query failure and leaves entities null.
				entities = finder.relaxQuery(AssociationNode.NodeConstructStrategy.ANVANCED,(MemoryGraphAgent)graphAgent, oracleAgent, delta,queryEntities);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The time is taken after the catch, so a failed query still reports how long it ran
			// before failing.
			lastTime = System.currentTimeMillis()-start;
			String associateEntityIDs = "";//用于join查询到的记录
			if (entities != null)
				for(int id : entities)
					associateEntityIDs += id+",";
			else
				associateEntityIDs = "noassociation";
			// With no result, the bean records 0 entities and "noassociation" as the ids.
			int asonum = entities==null?0:entities.length;
			QueryRelBean2 bean = new QueryRelBean2(queryEntityIDs, relStrategy, queryEntities.length,delta, lastTime, asonum, associateEntityIDs);		
			runningInfos.add(bean);
		}
	}
}

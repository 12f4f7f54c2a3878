/*
 * Measures how long each of four query-relaxation strategies takes on query sets and stores one
 * timing record per query in a MySQL table. The arguments are, in order: the dataset name, the
 * strategy name, the starting delta, and a file index and query index to resume from. main loads
 * the graph and oracle into in-memory agents and hands everything to runData. runData loops over
 * delta, then files, then queries, and runs each query through timoutService. timoutService runs a
 * CustomedThread with a 100000 ms limit, and the worker appends a QueryRelaxBean to a list shared
 * with runData. saveRecord writes either the median of three runs or a timeout row.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.garsalor.beans.QueryRelaxBean;
import name.garsalor.qrel.IQueryRelaxation;
import name.garsalor.qrel.QueryRelaxationBSC;
import name.garsalor.qrel.QueryRelaxationEXP;
import name.garsalor.qrel.QueryRelaxationOPTprn;
import name.garsalor.qrel.QueryRelaxationOPTprnd;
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

/**
 * 测试四种查询松弛策略处理查询的时间，
 * 可对Wiki和AQUAINT两个数据集分别测试，并支持宕机后从断点继续。
 */
public class QueryRelaxationTimeTest {
	public static void main(String[] args) throws Exception {
		// These static connection fields are set before anything else runs, so every later
		// saveRecord call, which opens a fresh connection, picks them up.
		DbUtils.password = "PASSWORD_PLACEHOLDER";
        DbUtils.username = "dbuser";
        DbUtils.url = "jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
        
		String[] candidateFilePath = null;
		String dataset = "";
		// With fewer than five arguments the program fails with ArrayIndexOutOfBoundsException
		// when it reaches the first missing one. Wiki uses 19 query files, numbered 2 to 20.
		if(args[0].equals("Wiki")) {
			candidateFilePath = new String[]{"/qrel/WikiQuery_2.txt", "/qrel/WikiQuery_3.txt", "/qrel/WikiQuery_4.txt", "/qrel/WikiQuery_5.txt", "/qrel/WikiQuery_6.txt", "/qrel/WikiQuery_7.txt", "/qrel/WikiQuery_8.txt", "/qrel/WikiQuery_9.txt", "/qrel/WikiQuery_10.txt", "/qrel/WikiQuery_11.txt", "/qrel/WikiQuery_12.txt", "/qrel/WikiQuery_13.txt", "/qrel/WikiQuery_14.txt", "/qrel/WikiQuery_15.txt", "/qrel/WikiQuery_16.txt", "/qrel/WikiQuery_17.txt", "/qrel/WikiQuery_18.txt", "/qrel/WikiQuery_19.txt", "/qrel/WikiQuery_20.txt"};
			dataset = "Wiki";
		}
		else if(args[0].equals("AQUAINT")) {
			candidateFilePath = new String[]{"/qrel/AQUAINT_Query.txt"};
			dataset = "AQUAINT";
		}
		else {
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		//加载相关邻域的对象
		Configuration conf = Configuration.loadConf();
		
		
		
		DirectedMultigraph<Integer,IntegerEdge>  graph = GraphBuilder.build(conf.getDirPath());
		//Graph Memory Agent
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		//Oracle
		Oracle  oracle = DefaultOracleBuilder.build(conf.getDirPath());
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		
		//读入数据文件并计算查询松弛时间
		String relStrategy = null;
		if(args[1].equals("EXP"))
			relStrategy = "EXP";
		else if(args[1].equals("BSC"))
			relStrategy = "BSC";
		else if(args[1].equals("OPTprn"))
			relStrategy = "OPTprn";
		else if(args[1].equals("OPTprnd"))
			relStrategy = "OPTprnd";
		else {
			System.out.println("Error arguments");
			System.exit(1);
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric argument, before any
		// query runs.
		runData(candidateFilePath, Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), graphAgent, oracleAgent, relStrategy, dataset);//参数依次为起始delta、断点恢复的文件下标和数据下标。
	}//end main函数
	
	//主要算法
	public static void runData(String[] fileNames, int delta, int currentFileIndex, int currentDataIndex, MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent, 
			String relStrategy, String dataset) throws IOException, InterruptedException {
		
		// flag and df both change from 0 to 1 after the first delta pass, so the resume indices
		// only apply to that pass. For example, starting delta 3 with file 5 and query 40 runs
		// files 5..18 at delta 3, starting at query 40 only in file 5. Deltas 4 to 6 then run
		// every file from query 0.
		int flag = 0;
		int df = 0;
		
		// delta stops at 6, so a starting delta of 7 or more runs nothing.
		for(;delta < 7;delta++) {
			
			int index;
			if(flag == 1)//触发了断点恢复（重复读取文件）
				index = 0;
			else //或者是在新的文件下
				index = currentFileIndex;
			
			//对各个数据集循环
			for(int j = index;j < fileNames.length;j++) {
				
				// The paths are classpath resources. For a missing one, getResourceAsStream
				// returns null and the InputStreamReader constructor throws NullPointerException.
				String filePath = fileNames[j];
				// The two lists are parallel: entry k of each belongs to the same query line.
				List<int[]> themeEntitiesList = new ArrayList<int[]>();
				List<int[]> otherEntitiesList = new ArrayList<int[]>();
				//读取查询集文件文件
					InputStreamReader read = new InputStreamReader(
				    QueryRelaxationTimeTest.class.getResourceAsStream(filePath));
	                BufferedReader bufferedReader = new BufferedReader(read);
	                String lineTxt = null;
	                int count = 0;
	                
	                //若是Wiki数据集，读取 100条记录
					if(dataset.equals("Wiki")) {
		                // Only the first 100 lines are used. Each line is "theme other1 other2
		                // ..." and needs at least one other entity, because otherEntities[0] is
		                // read later. Blank lines are skipped.
		                while((lineTxt = bufferedReader.readLine()) != null && (++count) <= 100) {
							// count is incremented before this check, so blank lines still count
							// toward the 100-line limit.
							if(lineTxt.trim().isEmpty())
								continue;
							// A line such as "12  34 56" splits on runs of spaces into theme {12}
							// and others {34,56}.
							String[] queryEntities = lineTxt.trim().split(" +");
							int[] otherEntitiesId = new int[queryEntities.length - 1];
							for(int i = 1;i < queryEntities.length;i++) {//query entity
								otherEntitiesId[i-1] = Integer.parseInt(queryEntities[i]);
							}
							themeEntitiesList.add(new int[]{Integer.parseInt(queryEntities[0])});//动名词实体加入list
							otherEntitiesList.add(otherEntitiesId);//query entity数组加入list		
						}
					}
					else if(dataset.equals("AQUAINT")) {//全部读取
		                while((lineTxt = bufferedReader.readLine()) != null) {
		                	count++;//用于调试
		                	// Each line has the form "t1 t2;o1 o2": theme IDs before the
		                	// semicolon, other IDs after it, each separated by a single space. For
		                	// example, "7 8;9" gives themes {7,8} and others {9}.
		                	String[] splitEntities = lineTxt.split(";");
		                	String[] themeEntities = splitEntities[0].split(" ");
		                	String[] otherEntities = splitEntities[1].split(" ");
		                	int[] themeEntitiesId = new int[themeEntities.length];
		                	int[] otherEntitiesId = new int[otherEntities.length];
		                	for(int i = 0;i < themeEntities.length;i++) {//theme entities
		                		themeEntitiesId[i] = Integer.parseInt(themeEntities[i]);
		                	}
		                	themeEntitiesList.add(themeEntitiesId);
		                	for(int i = 0;i < otherEntities.length;i++) {//other entities
		                		otherEntitiesId[i] = Integer.parseInt(otherEntities[i]);
		                	}
		                	otherEntitiesList.add(otherEntitiesId);
		                }
					}
	                
	                read.close();
	                
	    			//判断当前的查询松弛方法
	    			IQueryRelaxation finder = null;//查询松弛对象
	    			// One finder object is created per file and reused for every query in that
	    			// file and each repeated run.
	    			if(relStrategy.equals("EXP"))
	    				finder = new QueryRelaxationEXP();
	    			else if(relStrategy.equals("BSC"))
	    				finder = new QueryRelaxationBSC();
	    			else if(relStrategy.equals("OPTprn"))
	    				finder = new QueryRelaxationOPTprn();
	    			else if(relStrategy.equals("OPTprnd"))
	    				finder = new QueryRelaxationOPTprnd();
	                
	                //执行查询松弛和存储实验数据                 
	    				    		   
                	//测试运行时间
                	int countloop = 0;                	
                	
                    String queryEntityIDs = null;
                    
                    int dataIndex;
                    // Only the resume file on the first delta pass starts at currentDataIndex;
                    // every other file starts at query 0.
                    if(j == currentFileIndex && df==0) {
                    	dataIndex = currentDataIndex;//触发了断点恢复，重复读当前文件的内容。
                    }
                    else {
                    	dataIndex = 0;//或者是在新的文件下
                    }
                    for(int k = dataIndex;k < themeEntitiesList.size();k++) {
                		int[] themeEntities = themeEntitiesList.get(k);
                		int[] otherEntities = otherEntitiesList.get(k);         		               		                		
                		// countloop counts every query visited in this file, including those
                		// skipped for size.
                		countloop++;                                        
						
    					// The worker thread adds one bean here for each run that completes.
    					// runData reads the list only after three such runs.
    					List<QueryRelaxBean> runningInfos = new ArrayList<QueryRelaxBean>(3);    						
    					// Builds the same "themes;others" string the worker builds, e.g. themes
    					// {7,8} and others {9} give "7,8;9". It fills the timeout record's
    					// query_entities column.
    					queryEntityIDs = "";
                    	queryEntityIDs += themeEntities[0];
                    	for(int i = 1;i < themeEntities.length;i++) {
                    		queryEntityIDs = queryEntityIDs + "," + themeEntities[i];
                    	}
                    	queryEntityIDs += ";" + otherEntities[0];
                    	for(int i = 1;i < otherEntities.length;i++) {
                    		queryEntityIDs = queryEntityIDs + "," + otherEntities[i];
                    	}
                    	long preSearchTime = 0;
                    	long searchCertifyTime = 0;    		
                    	
                    	
                    	//保存Timeout的数据，但只对合理范围内查询集执行，太长了的查询不处理
    					if(themeEntities.length + otherEntities.length < 20) {
        					boolean timeout = false;
    						int times = 0;//条件均达到时进入运行累计
    						// The loop ends either after three runs that finish in time or at the
    						// first run that returns Long.MAX_VALUE. That value also covers a run
    						// whose relaxQuery threw.
    						while(times < 3) {
    	    					//超时服务
    	    					long runTime = timoutService(finder, graphAgent, oracleAgent, delta, themeEntities, otherEntities, relStrategy, runningInfos, 100000);
    							// Pauses 1.5 seconds after every run, whether it timed out or not,
    							// before the next run or query.
    							Thread.sleep(500+1000);
    	    					timeout = runTime == Long.MAX_VALUE;
    	    					//超时就不需要继续
    	    					if(timeout) {
    	    						System.out.println("Time out");//用于调试
    		    					// Only the BSC finder exposes split times. Its preSearchTime
    		    					// falls back to 100000 when the field is still 0, and
    		    					// searchCertifyTime is set to 100000. Other strategies keep
    		    					// both at 0.
    		    					if(finder instanceof QueryRelaxationBSC) {
    		    						QueryRelaxationBSC finderBSC = (QueryRelaxationBSC)finder;
    		    						preSearchTime = finderBSC.preSearchTime == 0?100000:finderBSC.preSearchTime;
    		    						searchCertifyTime = 100000;
    		    					}
    		    					QueryRelaxBean bean = new QueryRelaxBean(queryEntityIDs, relStrategy, themeEntities.length + otherEntities.length, delta, 100000, preSearchTime, searchCertifyTime, -1, "unknown");
    	    						saveRecord(bean, dataset);//Time out 时记录-1个关联实体（即不存在的），运行时间记为100000ms.
        	    					break;
    	    					}
    							else {//不超时才累计运行时间
        							times++;
    							}    		    					
    						}
    						if(!timeout) {//没有超时：挑中值结果的"该次"运行数据保存
                            	Collections.sort(runningInfos, runningTimeCMP);//对结果排序，以得到中值；
                            	// After three completed runs, sorting ascending puts the median at
                            	// index 1. For example, times 120, 90 and 300 sort to 90, 120,
                            	// 300, and the bean with 120 is saved.
                            	QueryRelaxBean middleRuntimeBean = runningInfos.get(1).clone();
    							saveRecord(middleRuntimeBean, dataset);
    				    		//输出调试信息：每10个数据循环打印一次
    						    if(countloop % 10 == 0) {
    						    	System.out.println(countloop);
    				    		}
    						}
    					}
						else {//简化：对超出范围的传入Timeout的值
	    						QueryRelaxBean bean = new QueryRelaxBean(queryEntityIDs, relStrategy, themeEntities.length + otherEntities.length, delta, 100000, preSearchTime, searchCertifyTime, -1, "unknown");
	        					saveRecord(bean, dataset);//Time out 时记录-1个关联实体（即不存在的），运行时间记为100000ms.
       					}      		    							    					   		    							    							    							   		                        	
                	}//for查询数据  	   	
                	// Prints the number of queries visited in the finished file.
                	System.out.println(countloop);//调试
			}//end for 文件
			// Set once the first delta pass has covered all its files, switching every later pass
			// to full runs.
			flag = 1;//重复标识，即触发了断点恢复。
			df = 1;
		}//end for delta
	}//end runData 方法
	
	//运行记录的时间关系比较器(默认是升序)
	public static Comparator<QueryRelaxBean> runningTimeCMP = new Comparator<QueryRelaxBean>(){
		@Override
		public int compare(QueryRelaxBean o1, QueryRelaxBean o2) {
			// Orders beans ascending by runningTime, with ties returning 0, so Collections.sort,
			// which is stable, keeps equal times in the order the runs finished.
			if(o1.runningTime < o2.runningTime) {
				return -1;
			}
			else if(o1.runningTime > o2.runningTime) {
				return 1;
			}
			else {
				return 0;
			}
		}
	};
	
	//存入数据库的方法
	public static void saveRecord(QueryRelaxBean queryRel, String dataset) {
		// Opens one connection per record and closes it, with its statement, on leaving the try.
		// With auto-commit off, the single-row batch is kept only after commit.
		try (Connection conn = DbUtils.newInstance().getConnectin()) {
			conn.setAutoCommit(false);	
			
			PreparedStatement pstmt = null;
			// The dataset chooses the table; both tables take the same seven columns. The bean's
			// preSearchTime and searchCertifyTime are not among the inserted values.
			if(dataset.equals("Wiki")) {
				pstmt = conn.prepareStatement("insert into `queryrelaxation1712_wiki_test`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
			}
			else if(dataset.equals("AQUAINT")) {
				pstmt = conn.prepareStatement("insert into `queryrelaxation1712_aquaint_5d6s`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
			}
			pstmt.setString(1, queryRel.queryEntityIDs);
			pstmt.setString(2, queryRel.relaxStrategy);
			pstmt.setInt(3, queryRel.queryEntityNumber);
			pstmt.setInt(4, queryRel.diameter);
			pstmt.setLong(5, queryRel.runningTime);
			pstmt.setInt(6, queryRel.associateEntityNumber);
			pstmt.setString(7, queryRel.associateEntityIDs);
			pstmt.addBatch();
         	
			//执行批量写入一个记录
			pstmt.executeBatch();
			conn.commit();
	
			pstmt.close();
		}
		catch(Exception e) {
			// A failed insert is only printed. The caller is not told, and the run goes on to the
			// next query.
			e.printStackTrace();
		}
	}//end saveRecord
	
	//timeout进程方法
	public static long timoutService(IQueryRelaxation finder, GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int[] themeEntities, int[] otherEntities, String relStrategy, List<QueryRelaxBean> runningInfos, long timeout) {

		// Long.MAX_VALUE is the value runData treats as a timeout; it is returned unless the
		// worker finishes within the limit.
		long time = Long.MAX_VALUE;

		//真正运行的线程类；
        CustomedThread subThread = new CustomedThread(finder, graphAgent, oracleAgent, delta, themeEntities, otherEntities, relStrategy, runningInfos);
        subThread.start();

		try {
			// Waits at most timeout ms, which is 100000 as called from runData.
			subThread.join(timeout);//maximum waiting time defined as (timeout)ms
			if(!subThread.isAlive()) {
				// join returning with the thread dead makes the worker's writes to lastTime and
				// runningInfos visible here. lastTime is still Long.MAX_VALUE if relaxQuery threw.
				time = subThread.lastTime;
				return time;
			}//else stop it forcely
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//stop the thread by force
		try {
			// Thread.stop raises ThreadDeath inside the worker. After it, this method returns
			// Long.MAX_VALUE, and runData records the query as a timeout.
			subThread.stop();
		}
		catch(ThreadDeath e) {
			System.out.println("thread death......");
			e.printStackTrace();
		}
		return time;
	}//end timeoutService方法
    
	//自定义Thread，start调用该类的run方法
	public static class CustomedThread extends Thread {
		/**
		 * Stays Long.MAX_VALUE unless relaxQuery returns normally.
		 */
		public long lastTime = Long.MAX_VALUE;

    	public IQueryRelaxation finder;		        	
    	public GraphAgent graphAgent;
    	public OracleAgent oracleAgent;
    	public int delta;
        int[] themeEntities;
        int[] otherEntities;
        String relStrategy;	
        List<QueryRelaxBean> runningInfos;
        
        String queryEntityIDs = "";      
        int[] entities = null;
        
		public CustomedThread(IQueryRelaxation finder, GraphAgent graphAgent, OracleAgent oracleAgent, int delta, int[] themeEntities, 
				int[] otherEntities, String relStrategy, List<QueryRelaxBean> runningInfos) {
			super();
	    	this.finder = finder;		        	
	    	this.graphAgent = graphAgent;
	    	this.oracleAgent = oracleAgent;
	    	this.delta = delta;
	        this.themeEntities = themeEntities;
	        this.otherEntities = otherEntities;
	        
	        // Builds the "themes;others" string, e.g. "7,8;9", for the bean. It needs at least one
	        // ID in each array, since index 0 is read unconditionally.
	        queryEntityIDs += themeEntities[0];
	    	for(int i = 1;i < themeEntities.length;i++) {
	    		queryEntityIDs = queryEntityIDs + "," + themeEntities[i];
	    	}
	    	queryEntityIDs += ";" + otherEntities[0];
	    	for(int i = 1;i < otherEntities.length;i++) {
	    		queryEntityIDs = queryEntityIDs + "," + otherEntities[i];
	    	}
	        
	        this.relStrategy = relStrategy;
	        this.runningInfos = runningInfos;
		}
        
		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {
				// The agents are cast to their in-memory types. Any other implementation throws
				// ClassCastException, which the catch below handles as a failed run.
				entities = finder.relaxQuery((MemoryGraphAgent)graphAgent, (MemoryOracleAgent)oracleAgent, delta, themeEntities, otherEntities);
			}
			catch(Exception e) {
				// A failed run adds no bean; lastTime stays Long.MAX_VALUE, so it is recorded as a
				// timeout, not as a timing.
				e.printStackTrace();
				return;
			}
			// The elapsed time covers only relaxQuery, not the bean building that follows.
			lastTime = System.currentTimeMillis()-start;
			//实验数据随runningTime更新
			long preSearchTime = 0;
			long searchCertifyTime = 0;

			if(finder instanceof QueryRelaxationBSC) {//统计BSC的预处理时间和正式查询时间
				QueryRelaxationBSC finderBSC = (QueryRelaxationBSC)finder;
				preSearchTime = finderBSC.preSearchTime;
				searchCertifyTime = finderBSC.searchCertifyTime;
			}
			
			// Each ID is followed by a comma, so {5,9} gives "5,9,". An empty array gives "",
			// while null gives "noassociation" with a count of 0.
			String associateEntityIDs = "";
			if(entities != null) {
				for(int id:entities) {
					associateEntityIDs += id + ",";
				}
			}
			else {
				associateEntityIDs = "noassociation";
			}
			
			//使得查询和关联实体数目都记录下来
			int asonum = entities==null?0:entities.length;
			QueryRelaxBean bean = new QueryRelaxBean(queryEntityIDs, relStrategy, themeEntities.length + otherEntities.length, delta, lastTime, preSearchTime, searchCertifyTime, asonum, associateEntityIDs);
			// Appends to the list owned by runData, which only reads it after join.
			runningInfos.add(bean);
		}
    }//end CustomedThread类 
		
}

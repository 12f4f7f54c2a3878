/*
 * Benchmarks association finders over stored query workloads and writes one result row per query
 * to MySQL. main loads a graph and a distance oracle into memory agents and hands them to
 * runAssociate2. runAssociate2, like runAssociate, reads the queries for each diameter and query
 * size, runs the selected finder on each query through timoutService, and passes the resulting
 * bean to saveRecord. timoutService runs the finder on a CustomedThread, which times the call and
 * appends a QueryRelAssoBean to a list owned by the caller. Connection settings live in static
 * DbUtils fields, which are assigned before any connection is requested.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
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
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.QueryRelAssoBean;
import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class AssociationTest {
	
	public static void main(String[] args) throws Exception{
		// Credentials are static fields; runAssociate2 assigns them again, together with the URL,
		// before it connects.
		DbUtils.password="PASSWORD_PLACEHOLDER";
		DbUtils.username="dbuser";	
		long start=System.currentTimeMillis();
		// Both workload runs share the same in-memory graph and oracle agents, so loading happens
		// only once.
		DirectedMultigraph<Integer, IntegerEdge> graph=GraphBuilder.build("./LinkedMDB");
		MemoryGraphAgent graphAgent=new MemoryGraphAgent(graph);
		Oracle oracle=DefaultOracleBuilder.build("./LinkedMDB");
		OracleAgent oracleAgent=new MemoryOracleAgent(oracle);
		// Starting at diameter 3 with 2 query entities from row 0, each call covers diameters 3
		// and 4 and query sizes 2 through 6. The random results go to associate_linkedmdb, then
		// the artificial ones go to associate_linkedmdb_artificial.
		runAssociate2(3,2,0,graphAgent,oracleAgent,"EXP","LinkedMDB_random");
		runAssociate2(3,2,0,graphAgent,oracleAgent,"EXP","LinkedMDB_artificial");
		
		System.out.println("time :"+(System.currentTimeMillis()-start)+"ms");		
		
	}
	
	/**
	 * Replays stored queries whose answers are listed in association_entities, resuming at a given
	 * position. arg is split on "_" into a dataset name and a workload kind, and these choose the
	 * database, the source table and, in saveRecord, the target table. arg must contain an
	 * underscore, otherwise reading datasetArg[1] throws.
	 */
	public static void runAssociate(int delta,int currentEntityNumIndex,int currentDataIndex,MemoryGraphAgent graphAgent,OracleAgent oracleAgent,String relStrategy,String arg) throws Exception{	
		String datasetArg[]=arg.split("_");
		DbUtils.password="PASSWORD_PLACEHOLDER";
		DbUtils.username="dbuser";	
		// Only a LinkedMDB prefix selects the LinkedMDB database; every other prefix, Mondial
		// included, uses the dbpedia database.
		if(datasetArg[0].equals("LinkedMDB")){
			DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
		}
		else{
			DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		}		
		Connection conn=DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		int flag=0;
		int df=0;
		
		// Only the first diameter starts at currentEntityNumIndex, and only for that size at row
		// currentDataIndex; later sizes and diameters start at 2 entities and row 0. Example:
		// delta 3, index 4, data 17 runs diameter 3 at size 4 from row 17, then sizes 5 and 6,
		// then diameter 4 at sizes 2 to 6 from row 0.
		for(;delta<5;delta++){
		// after the first diameter, start again from 2 query entities
		int index=flag==1?2:currentEntityNumIndex;
		for(int j=index;j<=6;j++){
			// A fresh finder is built for each query size and reused for every row of that size;
			// any unrecognised strategy name falls through to QueryRelOptPDS.
			IQueryRel finder=null;
			if( relStrategy.equals("EXP")){
				finder=new QueryRelEXP();
			}
			else if(relStrategy.equals("BSCM")){
				finder=new AssociationFinderBSCM2F();
			}
			else if(relStrategy.equals("BASIC")){
			    finder=new QueryRelBasic();
			}
			else if(relStrategy.equals("OptP")){
				finder=new QueryRelOptP();
			}
			else if(relStrategy.equals("OptPD")){
				finder=new QueryRelOptPD();
			}
			else if(relStrategy.equals("OptPS")){
				finder=new QueryRelOptPS();
			}
			else{
				finder=new QueryRelOptPDS();
			}
			
			// The two lists are filled in step, so index k of one matches index k of the other.
			List<String> originEntities=new ArrayList<String>();
			List<int[]> queryGroups=new ArrayList<int[]>();
			Statement smt=conn.createStatement();
			// The default source table is used unless the workload is Mondial or artificial, which
			// have their own tables.
			String tableName="www18_queryrelaxation";
			if(datasetArg[0].equals("Mondial") && datasetArg[1].equals("random")){
				tableName="queryrelaxation_mondial";
			}
			else if(datasetArg[0].equals("Mondial") && datasetArg[1].equals("artificial")){
				tableName="queryrelaxation_artificial_mondial";
			}
			else if(datasetArg[1].equals("artificial")){
				tableName="www18_queryrelaxation_artificial";
			}
			
			// Queries are always read from rows stored under the OptP strategy, whatever
			// relStrategy runs, so each strategy gets the same query set for a given diameter and
			// size.
			ResultSet rs=smt.executeQuery("select query_entities,association_entities from "+tableName+" where relax_strategy='OptP' and diameter="+delta+" and query_entity_number="+j);
			while(rs.next()){
				originEntities.add(rs.getString(1));
				// The marker "noassociation" means the stored query had no answer; adding null
				// keeps the two lists aligned by index.
				if(rs.getString(2).equals("noassociation")){
					queryGroups.add(null);
				}
				else{
					// Comma-separated ids such as "12,40,7" become {12,40,7}; these ids are what
					// the finder receives as its input group.
					String temp[]=rs.getString(2).split(",");
					int[] queryEntities=new int[temp.length];
					for (int i = 0; i < temp.length; i++) {
						queryEntities[i]=Integer.parseInt(temp[i]);
					}
					queryGroups.add(queryEntities);
				}
			}
			rs.close();
			smt.close();
			// countloop counts the rows handled from dataIndex onward; it is printed every 10 rows
			// and once per size.
			int countloop=0;		
			int dataIndex=0;
			if(j==currentEntityNumIndex && df==0){
				dataIndex=currentDataIndex;
			}
			for (int k = dataIndex; k < queryGroups.size(); k++) {
				int[] group = queryGroups.get(k);
				countloop++;
				if(group==null){
					// Rows without a stored answer are not run; they are saved with running time
					// -1 and zero association entities.
					QueryRelAssoBean bean=new QueryRelAssoBean(originEntities.get(k), relStrategy, j, delta, 0, 0, -1, 0, "noassociation");
					saveRecord(bean,arg);
				}
				else{
					List<QueryRelAssoBean> runningInfos=new ArrayList<QueryRelAssoBean>(3);
					boolean timeout=false;
					// Each query gets at most 1,000,000 ms, and runningInfos is a fresh list per
					// query, so a thread still running after a timeout cannot alter a later
					// query's record.
					long runTime=timoutService(finder,graphAgent,oracleAgent,delta,originEntities.get(k),group,relStrategy,runningInfos,1000000);
					timeout= runTime==Long.MAX_VALUE ? true:false;
					if(timeout){
						System.out.println("Time out");
						// A timeout is recorded with the limit as its running time, -1 association
						// entities and "unknown".
						QueryRelAssoBean bean=new QueryRelAssoBean(originEntities.get(k), relStrategy,j,delta, 0, 0, 1000000, -1, "unknown");
						saveRecord(bean,arg);
					}
					else{
						// Index 0 holds the bean added by the finished thread. run catches finder
						// exceptions and still adds a bean, so a failed search is saved as
						// "noassociation".
						QueryRelAssoBean middleRuntimeBean=runningInfos.get(0).clone();
						saveRecord(middleRuntimeBean,arg);
						if(countloop%10==0){
							System.out.println(countloop);
						}
					}			
				}
			}
			System.out.println(countloop);
		}
		// From here on resuming stops, and sizes restart at 2 and rows at 0.
		flag=1;
		df=1;
	    }
		conn.close();
	}
	
	/**
	 * Works like runAssociate, except that each row's query_entities both labels the record and,
	 * parsed into ints, is the group the finder runs. No row is skipped as unanswered, so every
	 * row ends as a timeout or a finder result.
	 */
	public static void runAssociate2(int delta,int currentEntityNumIndex,int currentDataIndex,MemoryGraphAgent graphAgent,OracleAgent oracleAgent,String relStrategy,String arg) throws Exception{	
		String datasetArg[]=arg.split("_");
		DbUtils.password="PASSWORD_PLACEHOLDER";
		DbUtils.username="dbuser";	
		if(datasetArg[0].equals("LinkedMDB")){
			DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_linkedmdb?autoReconnect=true";
		}
		else{
			DbUtils.url="jdbc:mysql://203.0.113.10:3306/associationsearch_iswc2016_extended_dbpedia?autoReconnect=true";
		}		
		Connection conn=DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		int flag=0;
		int df=0;
		
		for(;delta<5;delta++){
		// after the first diameter, start again from 2 query entities
		int index=flag==1?2:currentEntityNumIndex;
		for(int j=index;j<=6;j++){
			IQueryRel finder=null;
			if( relStrategy.equals("EXP")){
				finder=new QueryRelEXP();
			}
			else if(relStrategy.equals("BSCM")){
				finder=new AssociationFinderBSCM2F();
			}
			else if(relStrategy.equals("BASIC")){
			    finder=new QueryRelBasic();
			}
			else if(relStrategy.equals("OptP")){
				finder=new QueryRelOptP();
			}
			else if(relStrategy.equals("OptPD")){
				finder=new QueryRelOptPD();
			}
			else if(relStrategy.equals("OptPS")){
				finder=new QueryRelOptPS();
			}
			else{
				finder=new QueryRelOptPDS();
			}
			
			List<String> originEntities=new ArrayList<String>();
			List<int[]> queryGroups=new ArrayList<int[]>();
			Statement smt=conn.createStatement();
			String tableName="www18_queryrelaxation";
			if(datasetArg[0].equals("Mondial") && datasetArg[1].equals("random")){
				tableName="queryrelaxation_mondial";
			}
			else if(datasetArg[0].equals("Mondial") && datasetArg[1].equals("artificial")){
				tableName="queryrelaxation_artificial_mondial";
			}
			else if(datasetArg[1].equals("artificial")){
				tableName="www18_queryrelaxation_artificial";
			}
			
			// Only query_entities is read: a row "3,8" is labelled "3,8" and the finder receives
			// {3,8}.
			ResultSet rs=smt.executeQuery("select query_entities from "+tableName+" where relax_strategy='OptP' and diameter="+delta+" and query_entity_number="+j);
			while(rs.next()){
				originEntities.add(rs.getString(1));
				String temp[]=rs.getString(1).split(",");
				int[] queryEntities=new int[temp.length];
				for (int i = 0; i < temp.length; i++) {
					queryEntities[i]=Integer.parseInt(temp[i]);
				}
				queryGroups.add(queryEntities);
			}
			rs.close();
			smt.close();
			int countloop=0;		
			int dataIndex=0;
			// As in runAssociate, the start row applies only to the starting size in the first
			// diameter.
			if(j==currentEntityNumIndex && df==0){
				dataIndex=currentDataIndex;
			}
			for (int k = dataIndex; k < queryGroups.size(); k++) {
				int[] group = queryGroups.get(k);
				countloop++;
				
				List<QueryRelAssoBean> runningInfos=new ArrayList<QueryRelAssoBean>(3);
				boolean timeout=false;
				// Long.MAX_VALUE is the timeout signal and is saved with the 1,000,000 ms limit as
				// its time.
				long runTime=timoutService(finder,graphAgent,oracleAgent,delta,originEntities.get(k),group,relStrategy,runningInfos,1000000);
				timeout= runTime==Long.MAX_VALUE ? true:false;
				if(timeout){
					System.out.println("Time out");
					QueryRelAssoBean bean=new QueryRelAssoBean(originEntities.get(k), relStrategy,j,delta, 0, 0, 1000000, -1, "unknown");
					saveRecord(bean,arg);
				}
				else{
					QueryRelAssoBean middleRuntimeBean=runningInfos.get(0).clone();
					saveRecord(middleRuntimeBean,arg);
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
		conn.close();
	}
	
	/**
	 * Orders beans by ascending runningTime, comparing explicitly instead of returning a
	 * difference, which could overflow.
	 */
	public static Comparator<QueryRelBean2> runningTimeCMP=new Comparator<QueryRelBean2>() {
		@Override
		public int compare(QueryRelBean2 o1, QueryRelBean2 o2) {
			if(o1.runningTime<o2.runningTime){
				return -1;
			}
			if(o1.runningTime>o2.runningTime){
				return 1;
			}
			return 0;
		}
	};
	
	/**
	 * Same ascending order; in the records built here, a skipped row's -1 sorts before any
	 * measured time.
	 */
	public static Comparator<QueryRelAssoBean> runningTimeCMP2=new Comparator<QueryRelAssoBean>() {
		@Override
		public int compare(QueryRelAssoBean o1, QueryRelAssoBean o2) {
			if(o1.runningTime<o2.runningTime){
				return -1;
			}
			if(o1.runningTime>o2.runningTime){
				return 1;
			}
			return 0;
		}
	};
	
	/**
	 * Inserts one bean as a row, opening and closing its own connection on each call. The exact
	 * arg picks the table, and any unmatched value, DBpedia_artificial included, goes to
	 * associate_dbpedia_artificial. Auto-commit is off, so the row persists only through the
	 * commit below.
	 */
	public static void saveRecord(QueryRelAssoBean queryRel,String arg) throws Exception{
		Connection conn=DbUtils.newInstance().getConnectin();
		conn.setAutoCommit(false);
		PreparedStatement pstmt=null;
		if(arg.equals("Mondial_random")){
			pstmt=conn.prepareStatement("INSERT `associate_mondial`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		else if(arg.equals("Mondial_artificial")){
			pstmt=conn.prepareStatement("INSERT `associate_mondial_artificial`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		else if(arg.equals("LinkedMDB_random")){
			pstmt=conn.prepareStatement("INSERT `associate_linkedmdb`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		else if(arg.equals("LinkedMDB_artificial")){
			pstmt=conn.prepareStatement("INSERT `associate_linkedmdb_artificial`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		else if(arg.equals("DBpedia_random")){
			pstmt=conn.prepareStatement("INSERT `associate_dbpedia`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		else{
			pstmt=conn.prepareStatement("INSERT `associate_dbpedia_artificial`(`query_entities`,`relax_strategy`,`query_entity_number`,`diameter`,`runing_time`,`association_entity_number`,`association_entities`) values(?,?,?,?,?,?,?);");
		}
		// Parameters are bound in the INSERT's column order: query ids, strategy, size, diameter,
		// time, count, association ids.
		pstmt.setString(1, queryRel.queryEntityIDs);
		pstmt.setString(2, queryRel.relaxStrategy);
		pstmt.setInt(3, queryRel.queryEntityNumber);
		pstmt.setInt(4, queryRel.diameter);
		pstmt.setLong(5, queryRel.runningTime);
		pstmt.setInt(6, queryRel.associateEntityNumber);	
		pstmt.setString(7, queryRel.associateEntityIDs);
		// A one-row batch is executed at once and then committed.
		pstmt.addBatch();
		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		conn.close();
	}
	
	// runs the finder in its own thread; returns Long.MAX_VALUE if it does not finish within the timeout
	public static long timoutService(IQueryRel finder,GraphAgent graphAgent,OracleAgent oracleAgent,int delta,String queryEntities,int[] associationEntities,String relStrategy,List<QueryRelAssoBean> runningInfos,long timeout){
		// Stays Long.MAX_VALUE unless the thread has ended by the time the wait returns; an
		// interrupted wait also leaves it unchanged.
		long runTime=Long.MAX_VALUE;
		CustomedThread subThread=new CustomedThread(finder,graphAgent,oracleAgent,delta,queryEntities,associationEntities,relStrategy,runningInfos);
		subThread.start();
		try {
			// Waits at most timeout ms; once the thread has ended, join also makes its writes,
			// lastTime and the bean in runningInfos, visible to this thread.
			subThread.join(timeout);
			if(subThread.isAlive()==false){
				runTime=subThread.lastTime;
			}					
		} catch (InterruptedException e) {
			e.printStackTrace();
		}			
		// An interrupt only asks the thread to stop; a finder that ignores interrupts keeps
		// running in the background and may still add to runningInfos.
		subThread.interrupt();
		return runTime;
	}
	
	/**
	 * Runs one relaxQuery call and records its outcome; the caller reads lastTime and runningInfos
	 * only after joining it.
	 */
	public static class CustomedThread extends Thread{
		
		/**
		 * Keeps Long.MAX_VALUE until run finishes timing the call.
		 */
		public long lastTime=Long.MAX_VALUE;	
		public IQueryRel finder;
		public GraphAgent graphAgent;
		public OracleAgent oracleAgent;
		public int delta;
		String queryEntities;
		int[] associationEntities;
		String relStrategy;
		List<QueryRelAssoBean> runningInfos;
		
		String associateEntityIDs="";
		int[] entities=null;
		public CustomedThread(IQueryRel finder,GraphAgent graphAgent,OracleAgent oracleAgent,int delta,String queryEntities,int[] associationEntities,String relStrategy,List<QueryRelAssoBean> runningInfos){
			super();
			this.finder=finder;
			this.graphAgent=graphAgent;
			this.oracleAgent=oracleAgent;
			this.delta=delta;
			this.queryEntities=queryEntities;
			this.associationEntities=associationEntities;
			for(int id:associationEntities){
				associateEntityIDs+=(id+",");
			}
			this.relStrategy=relStrategy;
			this.runningInfos=runningInfos;
		}
		@Override
		public void run() {
			// Only the relaxQuery call is timed, including any time spent before an exception.
			long start=System.currentTimeMillis();
				try {
					// The cast to MemoryGraphAgent sits inside the try, so a failed cast is caught
					// like any finder error.
					entities=finder.relaxQuery(AssociationNode.NodeConstructStrategy.ANVANCED,(MemoryGraphAgent)graphAgent,oracleAgent,delta,associationEntities);
				} catch (Exception e) {
					e.printStackTrace();
				}							
			lastTime=System.currentTimeMillis()-start;
			String associateEntityIDs="";
			// A null result, whether returned by the finder or left by an exception, is stored as
			// "noassociation" with count 0. Otherwise each id is followed by a comma, so {7,12}
			// gives "7,12,".
			if(entities!=null){
				for(int id:entities){
					associateEntityIDs+=(id+",");
				}
			}
			else{
				associateEntityIDs="noassociation";
			}			
			int asonum=entities==null?0:entities.length;
			// The query-entity count is the number of ids in queryEntities, the stored query.
			QueryRelAssoBean bean=new QueryRelAssoBean(queryEntities,relStrategy,queryEntities.split(",").length,delta,0,0,lastTime,asonum,associateEntityIDs);
			// The bean is added last, so a caller that sees the thread has ended finds exactly one
			// entry, at index 0.
			runningInfos.add(bean);
		}
		
	}
	
}

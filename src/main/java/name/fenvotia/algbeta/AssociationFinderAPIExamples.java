/*
 * Runs one association search between two entities looked up by resource name, then times the
 * frequent-pattern step over its result. The graph built from the configured directory backs a
 * MemoryGraphAgent, which runAlg uses with a database oracle to return the valid association
 * trees. Those trees, an entity-to-type map read from typeInfos.txt in the same directory, and
 * three query entity ids then go to frequentAssociationPatternV2 ten times, and the mean time in
 * milliseconds is printed.
 */
package name.fenvotia.algbeta;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.DBPediaRelationChecker;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DBAgent;

import org.jgrapht.graph.DirectedMultigraph;

public class AssociationFinderAPIExamples {
	public static void main(String[] args) throws Exception {
		//加载配置文件
		Configuration conf = Configuration.loadConf();
		//配置分析程序
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		RelationChecker checker = new DBPediaRelationChecker();
		
		DBAgent dbAgent = DBAgent.getInstance();
		int idA = dbAgent.getId("<http://dbpedia.org/resource/IBM>");
		int idB = dbAgent.getId("<http://dbpedia.org/resource/Lenovo>");
		int idC = dbAgent.getId("<http://dbpedia.org/resource/Intel>");
		System.out.println(idA + " " + idB + " " + idC);
		
		AssociationFinder finder = new AssociationFinder();
		// thingId is static, so it is set on the class and must be in place before runAlg is
		// called.
		AssociationFinder.thingId = conf.getThingId();
		
		//优化关联模式搜索，得到所有有效关联模式
		Set<ValidAssociationTree> associations = finder.runAlg(graphAgent, oracleAgent, 4, idA, idB);
		System.out.println(associations.size());
		System.out.println("#################################");
		//加载相应的实体和类型的映射文件
		Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		ArrayList<Integer> queryEntities = new ArrayList<Integer>();
		queryEntities.add(idA);
		queryEntities.add(idB);
		queryEntities.add(idC);
		// tau is 5% of the association count, truncated and then raised to at least 1: 37 trees
		// give 1.85, cast to 1; 200 give 10; none give 0, raised to 1.
		int tau = (int) (associations.size() * 0.05);
		tau = tau > 1 ? tau : 1;
		
		long totalTime = 0L;
		for(int times = 0; times < 10; times++) {
			long startStub = System.currentTimeMillis();
			// Each pass takes a new iterator, so every timed run sees the whole association set.
			finder.frequentAssociationPatternV2(associations.iterator(), tau, typeInfos, queryEntities, checker);
			totalTime += (System.currentTimeMillis() - startStub);
		}
		long avgRuntime = totalTime / 10;
		System.out.println(avgRuntime + "ms");
	}
	
	/**
	 * 读取实体与类型的映射，每行为 "实体ID 类型ID"
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream is) throws Exception {
		Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		while((line = br.readLine()) != null) {
			String[] ss = line.split(" ");
			Integer instance = Integer.valueOf(ss[0]);
			Integer type = Integer.valueOf(ss[1]);
			// A line for an instance already seen appends to that instance's list, so a repeated
			// pair appears twice; a line with fewer than two space-separated tokens throws.
			ArrayList<Integer> als = map.get(instance);
			if(als == null)
				als = new ArrayList<Integer>();
			als.add(type);
			map.put(instance, als);
		}
		return map;
	}
}

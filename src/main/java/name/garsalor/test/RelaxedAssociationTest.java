/*
 * Runs one association search on an in-memory graph and prints the results as URI triples. Graph
 * and oracle are loaded from the configured directory. A CompatibleAssociationFinder with BSC
 * pruning searches three fixed entity IDs with delta 4. For up to five of the returned trees, the
 * code turns each tree into a graph and looks up the URI of every edge's source, label and target
 * through DBAgent. The total elapsed time is printed at the end.
 */
package name.garsalor.test;

import java.util.List;

import name.minetix.rank.AssociationTreeParser;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DBAgent;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class RelaxedAssociationTest {
	public static void main(String[] args) throws Exception {
		Configuration conf = Configuration.loadConf();
		DirectedMultigraph<Integer,IntegerEdge>  graph = GraphBuilder.build(conf.getDirPath());
		//Graph Memory Agent
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		//Oracle
		Oracle  oracle = DefaultOracleBuilder.build(conf.getDirPath());
		OracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		
        // The connection fields are set before DBAgent.getInstance is called on the next
        // statement.
        DbUtils.password = "PASSWORD_PLACEHOLDER";
        DbUtils.username = "root";
        DbUtils.url = "jdbc:mysql://localhost:3306/dbpedia2016-10?autoReconnect=true";
        
        DBAgent dbAgent = DBAgent.getInstance();
		
		//设置输入，运行参数			
		int delta = 4;//查询松弛上界
		int[] queryEntities = {1562255,1006369,5845824};//正式集
		
		//使用新算法
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();		
		finder.associationLimit = 20;		
		finder.setRuningStrategy(PruningStrategy.BSC);//改变这个参数即可测试不同的剪枝策略性能
		// start is taken before the search and read after the printing loop, so the reported time
		// includes the URI lookups and output.
		long start = System.currentTimeMillis();
		List<AssociationTree> associations = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, 
								graphAgent, oracleAgent, delta, queryEntities
								);
		
		// Prints the first five associations, or all of them when the finder returns fewer.
		for(int i = 0;i < 5 && i < associations.size();i++) {
			DirectedMultigraph<Integer,IntegerEdge> associationGraph = AssociationTreeParser.parseTree(associations.get(i));
			for(IntegerEdge edge : associationGraph.edgeSet()) {					
				// Each edge prints as one "subject predicate object" line, with a blank line after
				// each association.
				String subject = dbAgent.getUri(edge.getSource());
				String predicate = dbAgent.getUri(edge.getEdge());
				String object = dbAgent.getUri(edge.getTarget());				
				System.out.println(subject+" "+predicate+" "+object);
			}
			System.out.println();
		}
		
		System.out.println("time :" + (System.currentTimeMillis() - start) + "ms");
	}
}

/*
 * Runs QueryRelEXP with the ANVANCED node strategy over a graph and oracle built from the
 * configured directory. It queries two fixed groups of entity ids at radius 5, then clears the
 * list and queries one more group at radius 6. Each query prints its result ids joined with
 * trailing commas, then its own elapsed milliseconds, then a blank line.
 */
package name.fenvotia.test;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.IQueryRel;
import name.fenvotia.alg.QueryRelEXP;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class ADiferTest {
	public static void main(String[] args) throws Exception{
		Configuration conf = Configuration.loadConf();
		
		DirectedMultigraph<Integer,IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
		
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());
		
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);
		
		long begin = System.currentTimeMillis();
		
		IQueryRel finder = new QueryRelEXP();
		
		List<int[]> queryList = new ArrayList<int[]>();
		queryList.add(new int[]{880423,3145594,973430,4309234});
		queryList.add(new int[]{810223,73121,1753095,5004685,3113701,4887903});
		
		for (int[] query : queryList)
		{
			long begin1 = System.currentTimeMillis();
			// A null result leaves res empty, so an empty line is printed before the time.
			int[] entities = finder.relaxQuery(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent,oracleAgent, 5,query);
			String res = "";
			if (entities!=null)
				for (int entity : entities)
				{
						res+=entity+",";
				}
			// Each time is taken after the ids are joined, so it includes building the string.
			long time1 = System.currentTimeMillis()-begin1;
			
			System.out.println(res);
			System.out.println(time1+"ms");
			
			System.out.println();	
		}
		
		// The list is reused for the queries run at radius 6.
		queryList.clear();
		queryList.add(new int[]{3964093,2269426,2507710,4202491,2684450});
		for (int [] query : queryList)
		{
			long begin1 = System.currentTimeMillis();
			int[] entities = finder.relaxQuery(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent,oracleAgent, 6,query);
			String res = "";
			if (entities!=null)
				for (int entity : entities)
				{
						res+=entity+",";
				}
			long time1 = System.currentTimeMillis()-begin1;
			
			System.out.println(res);
			System.out.println(time1+"ms");
			System.out.println();
		
		}
	}

}

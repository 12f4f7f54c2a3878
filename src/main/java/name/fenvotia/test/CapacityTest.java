/*
 * Reports how much heap it takes to load the graph and the distance oracle. Used memory is total
 * minus free, read once before loading and again after a garbage collection; the difference is
 * printed along with the maximum heap size.
 */
package name.fenvotia.test;

import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class CapacityTest {
	
	public static void main(String[] args) throws Exception {
		Configuration conf=Configuration.loadConf();	
		long initialFree=Runtime.getRuntime().freeMemory();
		long initialTotal=Runtime.getRuntime().totalMemory();
		// Dividing by 1,000,000 gives decimal megabytes, not binary ones.
		long size1=(initialTotal-initialFree)/1000000;
		System.out.println("初始使用内存:"+size1+"MB");	
		DirectedMultigraph<Integer, IntegerEdge> graph=GraphBuilder.build(conf.getDirPath());
		Oracle oracle=DefaultOracleBuilder.build(conf.getDirPath());
		OracleAgent oracleAgent=new MemoryOracleAgent(oracle);
		// Collecting first keeps garbage from the loading step out of the second reading, though
		// System.gc is only a request.
		System.gc();
		initialFree=Runtime.getRuntime().freeMemory();
		initialTotal=Runtime.getRuntime().totalMemory();
		long size2=(initialTotal-initialFree)/1000000;
		System.out.println("载入后使用内存:"+size2+"MB");	
		System.out.println("加载使用内存:"+(size2-size1)+"MB");	
		System.out.println("MAX:"+Runtime.getRuntime().maxMemory()/1000000+"MB");
		
	}

}

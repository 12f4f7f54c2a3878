/*
 * Runs two query relaxation strategies over every query in a resource file and prints their
 * results and timings. Graph and oracle data from the configured directory are wrapped in
 * in-memory agents. Query lines are parsed into parallel lists of theme and other entity ID
 * arrays. Each query then goes to QueryRelaxationEXP and then to QueryRelaxationOPT with the same
 * delta, printing each run's wall-clock time and returned IDs, or "No associations" on null,
 * followed by the total elapsed time.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import name.garsalor.qrel.IQueryRelaxation;
import name.garsalor.qrel.QueryRelaxationEXP;
import name.garsalor.qrel.QueryRelaxationOPT;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class AQUAINTQueryRelaxationTest {

	public static void main(String[] args) throws Exception {
		
		Configuration conf =  Configuration.loadConf();
		
		DirectedMultigraph<Integer, IntegerEdge> graph =  GraphBuilder.build(conf.getDirPath());

		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		Oracle oracle =  DefaultOracleBuilder.build(conf.getDirPath());

		MemoryOracleAgent oracleAgent = new  MemoryOracleAgent(oracle);
			
            //Get entities from files
			List<int[]> themeEntities_list = new ArrayList<int[]>();
			List<int[]> otherEntities_list = new ArrayList<int[]>();
			// Each line must have the form "theme IDs;other IDs" with space-separated integers, so
			// "12 34;56" yields theme [12, 34] and other [56].
			String[] strArr = {"/qrel/AQUAINT_Query.txt"};
			try {
				for(String infile : strArr) {
				  InputStreamReader read  = new InputStreamReader(AQUAINTQueryRelaxationTest.class.getResourceAsStream(infile));
				  BufferedReader bufferedReader = new BufferedReader(read);
				  String lineTxt = null;
				  int num=0;
				  while((lineTxt = bufferedReader.readLine()) != null) {
					num++;
					String[] split_entities = lineTxt.split(";");
					
					String[] theme_entities = split_entities[0].split(" ");
					
					// A line without ';' throws ArrayIndexOutOfBoundsException here, and an empty
					// field fails in parseInt; neither is caught by the handlers below, so main
					// stops.
					String[] other_entities = split_entities[1].split(" ");
					
					int[] theme_entities_ID = new int[theme_entities.length];
					
					int[] other_entities_ID = new int[other_entities.length];
					
					for(int i=0;i<theme_entities.length;i++)
					{
						theme_entities_ID[i] = Integer.parseInt(theme_entities[i]);
					}
					
					// The two lists stay index-aligned, because entry i of each comes from the
					// same line; the loop below relies on this when it calls get(i) on both.
					themeEntities_list.add(theme_entities_ID);
					
					for(int i=0;i<other_entities.length;i++)
					{
						other_entities_ID[i] = Integer.parseInt(other_entities[i]);
					}
					
					otherEntities_list.add(other_entities_ID);
				  }
				  read.close();
				}
			  } catch (FileNotFoundException e) {
				e.printStackTrace();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }

			 
			  // Passed unchanged to both strategies, so their outputs for a group are produced
			  // under the same setting.
			  int delta = 5;
			  
		      long time1,begin1,begin2,time2; 

			  long start = System.currentTimeMillis();
			  
			  IQueryRelaxation relaxFinder = null;
			  for(int i=0;i<themeEntities_list.size();i++)
			  {
				  System.out.println("*******************************Group " + (i+1)+"*******************************");
				  System.out.println("EXP");
				  // Each strategy run starts from a newly created instance.
				  relaxFinder = new QueryRelaxationEXP();
				  
				  begin1 = System.currentTimeMillis();
					  
				  int[] associations = relaxFinder.relaxQuery(graphAgent, oracleAgent, delta, themeEntities_list.get(i),
						                                         otherEntities_list.get(i));

				   time1 = System.currentTimeMillis() - begin1; 
					  
				   System.out.println(time1+"ms");
					  
					  
				   if(associations!=null)
				   {
						for(int entity: associations)
						{
							System.out.print(entity+" ");
						}
						
						System.out.println();
				   }
				   else
				   {
					   System.out.println("No associations");
				   }
						  
				   System.out.println("OPT");
					  
                   relaxFinder = new QueryRelaxationOPT();
			
				   begin2 = System.currentTimeMillis();
					  
				   int[] associations2 = relaxFinder.relaxQuery(graphAgent, oracleAgent, delta, themeEntities_list.get(i),
                                                                otherEntities_list.get(i));

				   time2 = System.currentTimeMillis() - begin2; 
					  
				   System.out.println(time2+"ms");
					  
				   if(associations2!=null)
				   {
						for(int entity: associations2)
						{
							System.out.print(entity+" ");
						}
						
						System.out.println();
				   }
				   else
				   {
					   System.out.println("No associations");
				   }
				   
			  }
			  
			  // Measured from before the first group, so it includes all printing and exceeds the
			  // sum of the per-strategy times.
			  System.out.println("time :" + (System.currentTimeMillis()-start)+"ms");
	}
}

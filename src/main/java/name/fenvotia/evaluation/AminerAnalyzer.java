/*
 * Runs the association finder with the BSC pruning strategy on every query group in five resource
 * files at diameters 2, 3 and 4. It then adds up the run logs into two 3×5 tables and prints them
 * as comma-separated rows. The graph is loaded into memory once and one database oracle agent
 * serves all runs.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class AminerAnalyzer {

	public static void main(String[] args) throws Exception {
		String[] candidateFilePath = new String[]{"/DBPediaArtificialQuery1.txt", "/DBPediaArtificialQuery2.txt", "/DBPediaArtificialQuery3.txt", "/DBPediaArtificialQuery4.txt", "/DBPediaArtificialQuery5.txt"};;
		
		System.out.println("Loading graph...");
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		System.out.println("Commenced.");
		
		List<AlgLoggerBean> allRuningInfo = new ArrayList<AlgLoggerBean>();
		
		for(int delta = 2; delta < 5; ++delta){
			for(String filePath: candidateFilePath){
				// The paths start with '/', so getResourceAsStream looks them up from the
				// classpath root; a missing file gives a null stream, and the reader constructor
				// then throws.
				List<int[]> allQueryGroups = readingQueryGroup(FindingExperiments.class.getResourceAsStream(filePath));
				
				for(int[] queryGroup: allQueryGroups){
					CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
					finder.setRuningStrategy(PruningStrategy.BSC);
					finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, queryGroup);
					
					oracleAgent.clearCache();
					allRuningInfo.add(finder.recorder);
				}
				System.out.println("FileName:"+filePath+" diameter:"+delta);
			}
		}
		
		// The row is delta-2 and the column is queryEntityNumber-2, so diameters 2..4 and entity
		// counts 2..6 fill the tables; any other value throws ArrayIndexOutOfBoundsException.
		double[][] avgOracleTimes = new double[3][5];
		int[][] totalPathesNumbers = new int[3][5];
		for(AlgLoggerBean bean: allRuningInfo){
			avgOracleTimes[bean.delta-2][bean.queryEntityNumber-2] += bean.oracleQueryTime;
			String pathesNumberString = bean.queryPathesNumber;
			// The empty case is handled apart because "".split(",") gives one empty string, and
			// Integer.valueOf would throw NumberFormatException on it.
			if(pathesNumberString.equals("")){
				totalPathesNumbers[bean.delta-2][bean.queryEntityNumber-2] += 0;
				continue;
			}
			// For example, "3,5,2" adds 10 to the cell for this bean's diameter and entity count.
			for(String numberString: pathesNumberString.split(",")){
				totalPathesNumbers[bean.delta-2][bean.queryEntityNumber-2] += Integer.valueOf(numberString);
			}
		}
		System.out.println("oracle call infos:");
		// Each printed value is the summed oracle time divided by 92, and every value, the last in
		// a row included, is followed by a comma.
		for(double[] row: avgOracleTimes){
			for(double oracleTime: row){
				System.out.print(oracleTime/92);
				System.out.print(',');
			}
			System.out.println();
		}
		System.out.println("pruning infos:");
		for(int[] row: totalPathesNumbers){
			for(int pathesNumber: row){
				System.out.print(pathesNumber);
				System.out.print(',');
			}
			System.out.println();
		}
	}
	
	/**
	 * Parses one comma-separated integer group per line. The first line sets the group length, so
	 * longer later lines are cut short and shorter ones throw. At most 1000 groups are kept, and
	 * the line after them is still parsed before the loop stops.
	 */
	public static List<int[]> readingQueryGroup(InputStream is) throws Exception{
		List<int[]> result = new ArrayList<int[]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
		String line = "";
		int length = 0;
		while((line = br.readLine())!=null){
			String[] ss = line.split(",");
			length = (length!=0)? length: ss.length;
			int[] ids = new int[length];
			
			for(int i = 0; i < length; ++i){
				ids[i] = Integer.valueOf(ss[i]);
			}
			
			if(result.size() >= 1000) break;
			
			result.add(ids);
		}
		
		br.close();
		return result;
	}
}

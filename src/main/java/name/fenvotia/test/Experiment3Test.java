/*
 * Builds an in-memory graph from a folder, runs AssociationFinder with the PRN_1 strategy on two
 * query entities, then times two pattern-mining methods over the same associations. The first
 * program argument chooses the relation checker and the finder's thingId. Instance types come from
 * typeInfos.txt in the graph folder and are passed, with the checker and the query ids, to both
 * mining calls. It prints the finder's recorder, the two elapsed times with a static
 * AssociationFinder total between them, and the two pattern counts.
 */
package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.DBPediaRelationChecker;
import name.fenvotia.alg.LinkedMDBRelationChecker;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class Experiment3Test {
	public static void main(String[] args) throws Throwable {
		
		String path = "C:\\Users\\user\\Desktop\\DBPedia2015";
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(
				path, true);
		GraphAgent graphAgent = new MemoryGraphAgent(graph);

		OracleAgent oracleAgent = new DatabaseOracleAgent();

		AssociationFinder finder = new AssociationFinder();
		RelationChecker checker = null;
		// args[0] must be present or this throws ArrayIndexOutOfBoundsException; only an exact
		// match picks the LinkedMDB checker, anything else the DBPedia one.
		if (args[0]
				.equals("C:\\Users\\user\\Desktop\\LinkedDBM")) {
			checker = new LinkedMDBRelationChecker();
			finder.thingId = 1327071;
		} else {
			checker = new DBPediaRelationChecker();
			finder.thingId = 4338777;
		}

		Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(new FileInputStream(
				path + "/typeInfos.txt"));


		String idsString = "2148444,122660,";
		int[] ids = transformQueryEntityIds(idsString);

		finder.setRuningStrategy(PruningStrategy.PRN_1);
		System.out.println("startRuning");
		Set<ValidAssociationTree> associations = finder.runAlg(graphAgent,
				oracleAgent, 4, ids);

		System.out.println(finder.recorder.toString());
		// The mining methods take the query ids as a List, so the int array is copied into one.
		ArrayList<Integer> queryEntityIdsList = new ArrayList<>();
		for (int id : ids) {
			queryEntityIdsList.add(id);
		}
		
		//测试划分前后的时间效率
		long startStub = System.currentTimeMillis();
		// Each call gets its own fresh iterator, since an iterator used by the first call would be
		// exhausted for the second.
		ArrayList<List<Integer>> partitionPatterns = finder
				.frequentAssociationPatternV2(associations.iterator(), 10,
						typeInfos, queryEntityIdsList, checker);
		long partitionStub = System.currentTimeMillis();
		ArrayList<List<Integer>> noPartitionPatterns = finder.frequentAssociationPatternPrime(
				associations.iterator(), 10, typeInfos, queryEntityIdsList,
				checker);
		long allStub = System.currentTimeMillis();
		System.out.println(partitionStub-startStub);
		System.out
				.println(AssociationFinder.subgroupKeyTimeCostFinal);
		System.out.println(allStub-partitionStub);


		System.out.println("size" + partitionPatterns.size() + "  "
				+ noPartitionPatterns.size());
	}

	/**
	 * String.split drops trailing empty strings, so a trailing comma is harmless: "7,9," yields
	 * [7, 9]; an empty middle piece such as "7,,9" throws NumberFormatException.
	 */
	public static int[] transformQueryEntityIds(String ids) {
		String[] parts = ids.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i]);
		}

		return result;
	}

	/**
	 * Groups the types per instance from lines of two space-separated integers, e.g. lines "7 3"
	 * and "7 9" give 7 mapped to [3, 9]; a repeated line adds the type twice, and a line with
	 * fewer than two parts throws.
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(
			InputStream input) throws Exception {
		Map<Integer, ArrayList<Integer>> map = new HashMap<>();

		// try-with-resources closes the reader and the wrapped stream even when parsing throws.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(input))) {

			String line = "";
			while ((line = br.readLine()) != null) {
				String[] parts = line.split(" ");
				Integer instance = Integer.valueOf(parts[0]);
				Integer type = Integer.valueOf(parts[1]);
				ArrayList<Integer> als = map.get(instance);
				// Only the first line for an instance creates a list; putting the same list back
				// afterwards changes nothing.
				if (als == null) {
					als = new ArrayList<>();
				}
				als.add(type);
				map.put(instance, als);
			}
		}

		return map;
	}
}

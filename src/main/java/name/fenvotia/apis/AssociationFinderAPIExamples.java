/*
 * Runs two CompatibleAssociationFinder instances over the same in-memory graph and the same three
 * query entities, differing only in pruning strategy, PRN_1 against BSC. It prints the canonical
 * codes that only the first finder produced, up to five codes from the first result, the elapsed
 * time, both recorders, and the heap in use before and after. Configuration supplies the data
 * directory, the relation checker and thingId, and DBAgent turns resource strings into the integer
 * ids the graph uses. getInstanceTypeMap parses a space-separated file into a map from each
 * instance id to its list of type ids.
 */
package name.fenvotia.apis;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.PairBean;
import name.fenvotia.db.DBAgent;
import name.fenvotia.mps.MultiPatternSelector;

import org.jgrapht.graph.DirectedMultigraph;

public class AssociationFinderAPIExamples {

	public static void main(String[] args) throws Exception {
		// load configuration
		Configuration conf = Configuration.loadConf();

		// read datSet to obtain data graph
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder
				.build(conf.getDirPath());

		// declare raw graph and oracle agent
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		RelationChecker checker = conf.getRelationChecker();

		/* define one query entity set */
		DBAgent dbAgent = DBAgent.getInstance();
		int idA = dbAgent
				.getId("<http://dbpedia.org/resource/IBM>");
		int idB = dbAgent
				.getId("<http://dbpedia.org/resource/Lenovo>");
		int idC = dbAgent
				.getId("<http://dbpedia.org/resource/Intel>");

		System.out.println(idA + " " + idB + " " + idC);
		
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		// Both finders get the same thingId from the configuration, so their results can differ
		// only because of the strategy set on the line before.
		finder.thingId = conf.getThingId();
		
		CompatibleAssociationFinder finder2 = new CompatibleAssociationFinder();
		finder2.setRuningStrategy(PruningStrategy.BSC);
		finder2.thingId = conf.getThingId();
		
		// Heap in use is total minus free memory. Integer division by 1,000,000 truncates, so
		// 250,400,000 bytes prints as 250M.
		long s1 = Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
		System.out.println("Before finding memory" + s1 / 1000000 + "M");
		
		long start = System.currentTimeMillis();
		List<AssociationTree> associations = finder
				.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, 
						graphAgent, oracleAgent, 4, idA, idB, idC);
		
		List<AssociationTree> associations2 = finder2
				.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, 
						graphAgent, oracleAgent, 4, idA, idB, idC);
		
		// canonical codes found by the first finder but not by the second
		Set<List<Integer>> treeSet = new HashSet<List<Integer>>();
		for(AssociationTree tree : associations)
			treeSet.add(tree.getCanonicalCode());
		Set<List<Integer>> treeSet2 = new HashSet<List<Integer>>();
		for(AssociationTree tree : associations2)
			treeSet2.add(tree.getCanonicalCode());
		// removeAll keeps only the codes that are missing from the second set. Lists compare
		// element by element, so trees with equal canonical codes collapse to one entry. For
		// example, {[1,2],[3]} minus {[3]} leaves {[1,2]}.
		treeSet.removeAll(treeSet2);
		
		for (List<Integer> codes : treeSet)
			System.out.println(codes.toString());
		
		
		// At most five trees of the first result.
		for(int i = 0; i < 5 && i < associations.size(); i ++)
			System.out.println(associations.get(i).getCanonicalCode().toString());
		
		System.out.println("time :" + (System.currentTimeMillis() - start) + "ms");
		System.out.println(finder.recorder.toString());
		System.out.println(finder2.recorder.toString());

		long s2 = Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
		System.out.println("After finding memory" + s2 / 1000000 + "M");
		
		// Ends the JVM with status 1 right after the memory report.
		System.exit(1);

		System.out.println("#################################");

		Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(new FileInputStream(conf.getDirPath()
				+ "/typeInfos.txt"));

		List<Integer> queryEntities = new ArrayList<>();
		queryEntities.add(idA);
		queryEntities.add(idB);
		queryEntities.add(idC);

		int tau = 10;

		List<PairBean> frePatterns = finder
				.advancedFrequentAssociationPatternPrimeMap(
						associations.iterator(), 
						tau, typeInfos, queryEntities, checker);

		System.out.println(frePatterns.size());
		System.out.println(finder.recorder.toString());
		
		System.gc();
		Thread.sleep(2000);

		long s3 = Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
		System.out.println("After Mining memory" + s3 / 1000000 + "M");
		
		System.exit(1);
		frePatterns = finder.advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey(associations.iterator(),
				tau, typeInfos, queryEntities, checker);

		System.out.println(frePatterns.size());
		System.out.println(finder.recorder.toString());

		long startSPTime = System.currentTimeMillis();
		List<PairBean> multiSelectResult = MultiPatternSelector
				.selectByConstraint(queryEntities, frePatterns, 5,
						associations.size(), 0.1);
		long endSPTime = System.currentTimeMillis();
		System.out.println("Runing time of SPT:" 
												+ (endSPTime - startSPTime) + "ms");
		System.out.println(multiSelectResult.size());
		for (PairBean pb : multiSelectResult) {
			List<Integer> pattern = pb.getKey();
			System.out.print("{");
			for (int i = 0; i < pattern.size(); i++) {
				if (i != 0)
					System.out.print(",");
				System.out.print(pattern.get(i));
			}
			System.out.println("}");
		}
	}

	/**
	 * Each line needs at least two tokens separated by single spaces, and both must parse as ints.
	 * A shorter line throws ArrayIndexOutOfBoundsException and a non-numeric token throws
	 * NumberFormatException; neither is caught. Extra tokens are ignored.
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream is) throws Exception {
		Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		// each line: "<instance> <type>"
		String line = "";
		while ((line = br.readLine()) != null) {
			String[] ss = line.split(" ");
			Integer instance = Integer.valueOf(ss[0]);
			Integer type = Integer.valueOf(ss[1]);

			// Repeated types are kept. Lines "5 9", "5 12" and "5 9" give 5 → [9, 12, 9]. The put
			// on every line stores a new list and re-stores an existing one under the same key.
			ArrayList<Integer> als = map.get(instance);
			if (als == null) {
				als = new ArrayList<Integer>();
			}
			als.add(type);
			map.put(instance, als);
		}
		return map;
	}
}

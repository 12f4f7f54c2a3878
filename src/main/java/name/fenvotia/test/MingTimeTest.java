/*
 * Loads the graph from the database into an in-memory agent, reads the instance type map from
 * typeInfos.txt, and runs the scalable association search with strategy PRN_1 for three fixed
 * entity ids, printing the finder's recorder. The associations found then feed two
 * frequent-pattern methods that share the same support threshold, type map and query entities.
 * Each of those two calls is timed separately.
 */
package name.fenvotia.test;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.algbeta.AssociationFinderAPIExamples;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.beans.PairBean;

import org.jgrapht.graph.DirectedMultigraph;

public class MingTimeTest {
	
	public static void main(String[] args)throws Exception{
		/* initialize */
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		
		DatabaseOracleAgent oracleAgent = new DatabaseOracleAgent();
		
		Map<Integer, ArrayList<Integer>> typeInfos;
		typeInfos = AssociationFinderAPIExamples.getInstanceTypeMap(new FileInputStream(Configuration.getInstance().getDirPath()+"/typeInfos.txt"));
		
		/* (1) alg runScalable */
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		
		/* 1.1 PRN1 */
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		// The trailing three ids are the query entities; queryEntities below repeats them in the
		// same order.
		List<AssociationTree> associations = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, 4, 4540364, 2995138, 871569);
		System.out.println(finder.recorder.toString());
		
		List<Integer> queryEntities = new ArrayList<Integer>();
		queryEntities.add(4540364); queryEntities.add(2995138); queryEntities.add(871569);
		System.exit(1);
		
		// The support threshold is a fifth of the association count by integer division: 23
		// associations give 4, and fewer than 5 give 0.
		int tau = associations.size()/5;
		
		long startPMTime = System.currentTimeMillis();
		List<PairBean> frePatterns;
		frePatterns = finder.advancedFrequentAssociationPatternCategoryAndFilterMap(associations.iterator(), tau, typeInfos, queryEntities, Configuration.getInstance().getRelationChecker());
		System.out.println(frePatterns.size());
		System.out.println(finder.recorder.toString());
		long midTime = System.currentTimeMillis();
		// Each call gets its own iterator over the same list, so both start from the first
		// association; midTime splits the two timed spans.
		frePatterns = finder.advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey(associations.iterator(), tau, typeInfos, queryEntities, Configuration.getInstance().getRelationChecker());
		System.out.println(frePatterns.size());
		System.out.println(finder.recorder.toString());
		long endTime = System.currentTimeMillis();
		System.out
				.println("advancedFrequentAssociationPatternCategoryAndFilterMap time:"
						+ (midTime - startPMTime) + "ms");
		System.out
				.println("advancedFrequentAssociationPatternCategoryAndFilterMapFeatureKey time:"
						+ (endTime - midTime) + "ms");
	}
}

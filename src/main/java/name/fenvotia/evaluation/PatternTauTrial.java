/*
 * Checks how the number of usable patterns changes with tau by counting, for query files 3 and 4
 * of the five artificial DBpedia sets and for ten tau values, how many query groups yield at least
 * 20 pattern beans. The graph is held in memory through a MemoryGraphAgent, the finder uses BSC
 * pruning, and the instance-type map is loaded once before the loops. For each tau the association
 * search runs again for every group, and its trees go to the pattern categorisation step.
 */
package name.fenvotia.evaluation;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.apis.AssociationFinderAPIExamples;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.PairBean;

public class PatternTauTrial {
	public static void main(String[] args) throws Exception {
		Configuration conf = Configuration.getInstance();
		String[] candidateFilePath = {
				"/DBPediaArtificialQuery1.txt",
				"/DBPediaArtificialQuery2.txt",
				"/DBPediaArtificialQuery3.txt",
				"/DBPediaArtificialQuery4.txt",
				"/DBPediaArtificialQuery5.txt"
		};
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
		
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.thingId = conf.getThingId();
		
		Map<Integer, ArrayList<Integer>> typeInfos = AssociationFinderAPIExamples.
				getInstanceTypeMap(new FileInputStream(conf.getDirPath()+"/"+"typeInfos.txt"));
		
		// Rows are indexed by file and columns by tau step. Rows 0 to 2 stay all zero because the
		// loop starts at index 3.
		int[][] validQueryCount = new int[5][10];
		for(int x = 3;x < 5;x++) {
			String filePath = candidateFilePath[x];
			List<int[]> allQueryGroups = FindingExperimentsArtificial.readingQueryGroup(PatternTauTrial.class.getResourceAsStream(filePath));
			System.out.println(allQueryGroups.size());
			for(int y = 0;y < 10;y++) {
				// Tau grows in steps of 20, from 20 at y = 0 to 200 at y = 9.
				int tau = 20 + 20 * y;
				for(int[] qes : allQueryGroups) {
					 List<AssociationTree> associations = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, null, 4, qes);
					// A group with no associations adds nothing to any count.
					if(associations.isEmpty()) {
						continue;
					}
					
					List<PairBean> patternBeans = finder.advancedFrequentAssociationPatternCategoryAndFilterMap(associations.iterator(), tau, 
							typeInfos, arrayModifier(qes), conf.getRelationChecker());
					// A group counts as valid at this tau only if it yields 20 or more pattern
					// beans.
					if(patternBeans.size() >= 20) {
						validQueryCount[x][y]++;
					}
				}
			}
			System.out.println(Arrays.toString(validQueryCount[x]));
		}
		
		System.out.println("#####################");
		for(int[] tauLine : validQueryCount) {
			System.out.println(Arrays.toString(tauLine));
		}
		System.out.println("end");
	}
	
	/**
	 * Boxes the query entity ids into a list in their original order, and passes null through as
	 * null.
	 */
	public static List<Integer> arrayModifier(final int[] qes) {
		if(qes == null) {
			return null;
		}
		
		List<Integer> result = new ArrayList<>();
		for(int qe : qes) {
			result.add(qe);
		}
		return result;
	}
}

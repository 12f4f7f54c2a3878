/*
 * Measures how the average number of frequent patterns changes with tau on artificial query-group
 * files. For each chosen file and each tau from 20 to 200 in steps of 20, it finds associations
 * for every group under the BSC strategy with no oracle, then mines patterns. The pattern counts
 * are averaged into a table, which is printed per file and again in full at the end.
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

public class PatternTauTrailII {

	public static void main(String args[]) throws Exception {
		Configuration conf = Configuration.getInstance();
		String [] candidateFilePath = {
				"/DBPediaArtificialQuery1.txt",
				"/DBPediaArtificialQuery2.txt",
				"/DBPediaArtificialQuery3.txt",
				"/DBPediaArtificialQuery4.txt",
				"/DBPediaArtificialQuery5.txt"
		};
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.buildFromDataBase());
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(
				PruningStrategy.BSC
				);
		finder.thingId = conf.getThingId();
		Map<Integer, ArrayList<Integer>> typeInfos = AssociationFinderAPIExamples.getInstanceTypeMap(
				new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		int [][] avgFrequentPatternNumber = new int[5][10];
		
		// Only the files at indexes 3 and 4 are run, so rows 0 to 2 of the table stay zero in the
		// final print.
		for (int x=3; x<5; ++x) {
			String filePath = candidateFilePath[x];
			List<int[]> allQueryGroups = FindingExperimentsArtificial.readingQueryGroup(
					PatternTauTrial.class.getResourceAsStream(filePath));
			System.out.println(allQueryGroups.size());
			
			for (int y=0; y<10; ++y) {
				// y from 0 to 9 gives tau 20, 40, and so on up to 200.
				int tau = y*20 + 20;
				for (int [] qes : allQueryGroups) {
					// The search takes no tau, so each tau repeats it for the same group.
					List<AssociationTree> associations = finder.runAlgScalable(
							AssociationNode.NodeConstructStrategy.ANVANCED, 
							graphAgent,
							null, 
							4, 
							qes
					);
					if (associations.isEmpty()) {
						continue;
					}
					List<PairBean> patternBeans = finder.advancedFrequentAssociationPatternCategoryAndFilterMap(
							associations.iterator(),
							tau, 
							typeInfos, 
							arrayModifier(qes), 
							conf.getRelationChecker()
					);
					avgFrequentPatternNumber[x][y] += patternBeans.size();
				}
				// Integer average over all groups, including those skipped as empty: 7 patterns
				// over 3 groups gives 2. An empty file makes the divisor zero, and the division
				// throws ArithmeticException.
				avgFrequentPatternNumber[x][y] /= allQueryGroups.size();
			}
			System.out.println(Arrays.toString(avgFrequentPatternNumber[x]));
		}
		
		System.out.println("#####################");
		for (int [] tauLine : avgFrequentPatternNumber) {
			System.out.println(Arrays.toString(tauLine));
		}
		System.out.println("end");
	}
	/**
	 * Boxes the ids into a list for the mining call; null input returns null.
	 */
	public static List<Integer> arrayModifier(int [] qes) {
		if (qes == null) {
			return null;
		}
		List<Integer> result = new ArrayList<>();
		for (int qe : qes) {
			result.add(qe);
		}
		return result;
	}
}

/*
 * Builds a string type map from typeInfos.txt and finds the associations of 2100001 and 2100002
 * within delta 4. It mines them with a MiningThread at tau 1 and checks that every resulting
 * pattern keeps both query ids.
 */
package name.fenvotia.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.ValidAssociationTree;

import org.junit.Test;

public class MiningThreadTest {

	@Test
	public void patternsKeepTheQueryEntities() throws Exception {
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		BufferedReader br = new BufferedReader(new FileReader("DBPedia2015-10/typeInfos.txt"));
		String line;
		while ((line = br.readLine()) != null) {
			String[] ss = line.split(" ");
			// Each line is split on single spaces, and only its second field is kept as the
			// entity's type.
			map.put(ss[0], new ArrayList<String>(Arrays.asList(ss[1])));
		}
		br.close();
		// IBM and Lenovo, both typed Company
		Set<ValidAssociationTree> trees = new AssociationFinder()
				.runAlg(new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10")), null, 4, 2100001, 2100002);
		MiningThread thread = new MiningThread(trees.iterator(), 1,
				map, new ArrayList<Integer>(Arrays.asList(2100001, 2100002)));
		thread.start();
		// join waits for the thread to finish before its result is read.
		thread.join();
		assertFalse(thread.getResultPattern().isEmpty());
		for (String pattern : thread.getResultPattern()) {
			assertTrue(pattern, pattern.startsWith("2100001 "));
			// The spaces around the id require it to be a whole token, not part of a longer
			// number.
			assertTrue(pattern, pattern.contains(" 2100002 "));
		}
	}
}

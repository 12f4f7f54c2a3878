/*
 * Runs DBPediaArtificialQuery, which reads src/finalList.txt and writes
 * src/DBPediaArtificialQuery1.txt to src/DBPediaArtificialQuery5.txt, and checks the output with
 * checkCuts. Output files that did not exist before the run are deleted afterwards.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DBPediaArtificialQueryTest {

	@Test
	public void cutsEachGroupToIPlusOneEntities() throws Exception {
		checkCuts("src/finalList.txt", "src/DBPediaArtificialQuery", () -> DBPediaArtificialQuery.main(new String[0]));
	}

	/**
	 * Lets a main method that throws checked exceptions be passed as a lambda.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * File i holds one line of i+1 distinct ids per input group, drawn from that group, always
	 * keeping the same first id.
	 */
	static void checkCuts(String groupsFile, String outPrefix, Main main) throws Exception {
		List<String> groups = Files.readAllLines(Paths.get(groupsFile));
		// Index 0 is unused, because the files are numbered 1 to 5.
		boolean[] existed = new boolean[6];
		for (int i = 1; i < 6; i++) {
			existed[i] = new File(outPrefix + i + ".txt").exists();
		}
		try {
			main.run();
			List<String> firstFile = Files.readAllLines(Paths.get(outPrefix + "1.txt"));
			for (int i = 1; i < 6; i++) {
				List<String> lines = Files.readAllLines(Paths.get(outPrefix + i + ".txt"));
				assertEquals(groups.size(), lines.size());
				for (int j = 0; j < lines.size(); j++) {
					List<String> ids = Arrays.asList(lines.get(j).split(","));
					// The set size checks both the count and that the ids are distinct: file 3
					// must hold four different ids on each line.
					assertEquals(i + 1, new HashSet<String>(ids).size());
					assertTrue(lines.get(j), Arrays.asList(groups.get(j).split(",")).containsAll(ids));
					// Each line's first id is compared with the same line of file 1, so all five
					// files start each group with the same id.
					assertEquals(firstFile.get(j).split(",")[0], ids.get(0));
				}
			}
		} finally {
			for (int i = 1; i < 6; i++) {
				// Only files created by this run are deleted, so pre-existing output is kept.
				if (!existed[i]) {
					new File(outPrefix + i + ".txt").delete();
				}
			}
		}
	}
}

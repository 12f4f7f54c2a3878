/*
 * Runs RandomQueryGenerator and checks each of src/Aminer_queryPairs2.txt to 6.txt. Each file must
 * have 10000 lines, each line as many comma-separated ids as the file's size, and every id between
 * 1 and 3757652. Files that did not exist before the test are deleted afterwards.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class RandomQueryGeneratorTest {

	@Test
	public void writesTenThousandAminerGroupsPerSize() throws Exception {
		// Indexed directly by group size, so slots 0 and 1 stay unused.
		boolean[] existed = new boolean[7];
		for (int size = 2; size <= 6; size++) {
			existed[size] = file(size).exists();
		}
		try {
			RandomQueryGenerator.main(new String[0]);
			for (int size = 2; size <= 6; size++) {
				List<String> lines = Files.readAllLines(file(size).toPath());
				assertEquals(10000, lines.size());
				for (String line : lines) {
					String[] ids = line.split(",");
					assertEquals(size, ids.length);
					for (String id : ids) {
						assertTrue(line, Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= 3757652);
					}
				}
			}
		} finally {
			for (int size = 2; size <= 6; size++) {
				if (!existed[size]) {
					file(size).delete();
				}
			}
		}
	}

	private static File file(int size) {
		return new File("src/Aminer_queryPairs" + size + ".txt");
	}
}

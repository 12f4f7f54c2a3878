/*
 * Runs LinkedMDBTypeIdListGenerator against the linkedmdb database and checks that
 * src/LinkedMDBTypeIds.txt holds the eight expected ids on one comma-separated line. The ids are
 * compared as a set, so their order and a trailing newline don't matter.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import name.fenvotia.db.DbUtils;

public class LinkedMDBTypeIdListGeneratorTest {

	@Test
	public void writesTheClassIdsOfInstanceType() throws Exception {
		File out = new File("src/LinkedMDBTypeIds.txt");
		// The output file is deleted afterwards only if it was absent before the test.
		boolean existed = out.exists();
		String url = DbUtils.url;
		DbUtils.url = "jdbc:mysql://localhost:3306/linkedmdb?autoReconnect=true";
		try {
			LinkedMDBTypeIdListGenerator.main(new String[0]);
			String line = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			assertEquals(new HashSet<String>(Arrays.asList("1327072", "1327073", "1327074", "1327075", "1327076",
					"1327077", "1327078", "1327079")), new HashSet<String>(Arrays.asList(line.trim().split(","))));
		} finally {
			DbUtils.url = url;
			if (!existed) {
				out.delete();
			}
		}
	}
}

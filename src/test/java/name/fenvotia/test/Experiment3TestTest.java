/*
 * Runs Experiment3Test with the argument DBPedia in a fresh JVM, from a temporary directory
 * linking the job's hard-coded folder name to the sample data. It expects a start line, a logger
 * bean with 11 associations, three numeric lines, and a last line reporting no patterns. The link
 * and directory are deleted in finally.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class Experiment3TestTest {

	@Test
	public void minesAtTauTenOnItsFolder() throws Exception {
		// the Windows folder name is a plain file name on Linux
		Path cwd = Files.createTempDirectory("experiment3");
		Path folder = cwd.resolve("C:\\Users\\user\\Desktop\\DBPedia2015");
		Files.createSymbolicLink(folder, Paths.get("DBPedia2015-10").toAbsolutePath());
		try {
			List<String> out = OracleJobsTest.run(cwd.toFile(), 0, "name.fenvotia.test.Experiment3Test", "DBPedia");
			assertEquals(6, out.size());
			assertEquals("startRuning", out.get(0));
			assertTrue(out.get(1), out.get(1).contains("queryEntityIDs=2148444,122660,, validAssociationNumber=11,"));
			for (int i = 2; i < 5; i++)
				assertTrue(out.get(i), out.get(i).matches("\\d+"));
			// 11 associations: no pattern reaches tau 10, with or without partition
			assertEquals("size0  0", out.get(5));
		} finally {
			Files.delete(folder);
			Files.delete(cwd);
		}
	}
}

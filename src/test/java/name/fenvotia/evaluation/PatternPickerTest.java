package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class PatternPickerTest {

	@Test
	public void logsTheTreeCountOfEachGroup() throws Exception {
		// it writes under src/ of the working directory and reads ./DBPedia2015-10
		Path cwd = Files.createTempDirectory("patternpicker");
		Files.createDirectory(cwd.resolve("src"));
		Files.createSymbolicLink(cwd.resolve("DBPedia2015-10"), Paths.get("DBPedia2015-10").toAbsolutePath());
		List<String> out = OracleJobsTest.run(cwd.toFile(), 0, "name.fenvotia.evaluation.PatternPicker");
		// association numbers of the PRN_1 'Memory' rows of diameter 4 (db/mining.sql)
		assertTrue(out.toString(), out.containsAll(List.of("11", "17", "185", "1000000")));
		List<String> counts = Files.readAllLines(cwd.resolve("src/association_number.txt"));
		assertTrue(counts.toString(), counts.contains("11 2148444,122660,"));
		assertTrue(counts.toString(), counts.contains("210 2400016,2400012,2400013,2400014,871569,2400011,"));
		// no sample group reaches continueFlag (1000000 trees), so none is mined
		assertEquals(0, cwd.resolve("src/pattern_picker_result.txt").toFile().length());
		for (File f : cwd.resolve("src").toFile().listFiles())
			f.delete();
		Files.delete(cwd.resolve("src"));
		Files.delete(cwd.resolve("DBPedia2015-10"));
		Files.delete(cwd);
	}
}

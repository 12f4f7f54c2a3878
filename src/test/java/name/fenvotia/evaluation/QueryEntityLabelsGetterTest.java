/*
 * Feeds QueryEntityLabelsGetter a one-line pattern_picker_result.txt in a temporary working
 * directory and checks that it writes the DBpedia URIs of those two ids to unOOMRecords.txt. The
 * program runs in that directory, so its src/ paths resolve there; all created files are deleted
 * afterwards.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class QueryEntityLabelsGetterTest {

	@Test
	public void writesTheUrisOfThePickedGroups() throws Exception {
		Path cwd = Files.createTempDirectory("labels");
		Path src = Files.createDirectory(cwd.resolve("src"));
		// a line as PatternPicker writes it: ids and pattern count
		Files.write(src.resolve("pattern_picker_result.txt"), List.of("2100001,2100002, 25"));
		// The returned output list must be empty: the program prints nothing for this input.
		assertEquals(0, OracleJobsTest.run(cwd.toFile(), 0, "name.fenvotia.evaluation.QueryEntityLabelsGetter").size());
		assertEquals(List.of("<http://dbpedia.org/resource/IBM>,<http://dbpedia.org/resource/Lenovo>,"),
				Files.readAllLines(src.resolve("unOOMRecords.txt")));
		Files.delete(src.resolve("unOOMRecords.txt"));
		Files.delete(src.resolve("pattern_picker_result.txt"));
		Files.delete(src);
		Files.delete(cwd);
	}
}

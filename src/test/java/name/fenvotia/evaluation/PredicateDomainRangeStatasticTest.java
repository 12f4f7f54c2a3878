/*
 * Runs PredicateDomainRangeStatastic and checks its output file. After the spouse predicate line,
 * the next line must start with "domain:" and list François Mitterrand, and the line after it must
 * contain Danielle Mitterrand. The output file is removed afterwards unless it existed before.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class PredicateDomainRangeStatasticTest {

	@Test
	public void listsDomainAndRangeOfEachPredicate() throws Exception {
		File out = new File("src/predicateDomainRangeInstances.txt");
		boolean existed = out.exists();
		try {
			PredicateDomainRangeStatastic.main(new String[0]);
			List<String> lines = Files.readAllLines(out.toPath());
			// indexOf gives -1 when the predicate line is missing, and the next assertion rejects
			// that before get(i + 1) is reached.
			int i = lines.indexOf("predicate:<http://dbpedia.org/ontology/spouse>");
			assertTrue(i >= 0);
			assertTrue(lines.get(i + 1).startsWith("domain:"));
			assertTrue(lines.get(i + 1).contains("<http://dbpedia.org/resource/François_Mitterrand>,"));
			assertTrue(lines.get(i + 2).contains("<http://dbpedia.org/resource/Danielle_Mitterrand>,"));
		} finally {
			if (!existed) {
				out.delete();
			}
		}
	}
}

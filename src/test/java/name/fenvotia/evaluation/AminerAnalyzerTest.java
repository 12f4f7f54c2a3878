/*
 * Captures the standard output of AminerAnalyzer.main and checks its two tables. The oracle-call
 * table has three rows of zero values, and the pruning table has three rows of positive path
 * counts.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AminerAnalyzerTest {

	@Test
	public void printsZeroOracleCallsAndPathCountsPerDelta() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so every printed line is in the buffer before it is read.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			AminerAnalyzer.main(new String[0]);
		} finally {
			// System.out is restored even if main throws.
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(buffer.toString("UTF-8").split("\r?\n"));
		int oracle = lines.indexOf("oracle call infos:");
		int pruning = lines.indexOf("pruning infos:");
		// Exactly three rows must lie between the two headers.
		assertEquals(oracle + 4, pruning);
		for (int row = 1; row <= 3; row++) {
			// BSC asks the oracle nothing
			assertEquals("0.0,0.0,0.0,0.0,0.0,", lines.get(oracle + row));
			for (String paths : lines.get(pruning + row).split(",")) {
				assertTrue(Integer.parseInt(paths) > 0);
			}
		}
		// deltas 3 and 4 grow semi-paths of the same length, 2
		assertEquals(lines.get(pruning + 2), lines.get(pruning + 3));
	}
}

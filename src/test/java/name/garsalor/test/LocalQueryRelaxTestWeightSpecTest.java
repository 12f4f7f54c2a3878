/*
 * Parses the output of LocalQueryRelaxTest.main block by block. A diameter line sets delta, and
 * each group header is followed by the group's query ids and then its relaxed answer. Each query
 * must match its line in NewsIRQuery5.txt, and each non-empty answer is checked with
 * RelaxAnswers.check at the current delta.
 */
package name.garsalor.test;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import name.fenvotia.test.MainOutput;

/** The main of LocalQueryRelaxTest: runDataWeightSpec with QueryRelaxCentEXPF2M and no themes */
public class LocalQueryRelaxTestWeightSpecTest {

	@Test
	public void everyRelaxedQueryAssociatesWithinDelta() throws Exception {
		RelaxAnswers.load();
		List<String> lines = RelaxAnswers.lines("/qrel/NewsIRQuery5.txt");
		String[] out = MainOutput.of(() -> LocalQueryRelaxTest.main(new String[0])).split("\n");
		int delta = 0, groups = 0, nulls = 0;
		for (int i = 0; i < out.length; i++) {
			if (out[i].startsWith("----------------diameter="))
				delta = Integer.parseInt(out[i].replaceAll("[^0-9]", ""));
			if (!out[i].startsWith("**************group "))
				continue;
			// Group numbers count from 1, hence the -1; replaceAll keeps only the digits of the
			// header.
			String line = lines.get(Integer.parseInt(out[i].replaceAll("[^0-9]", "")) - 1);
			assertEquals(RelaxAnswers.ids(line), RelaxAnswers.ids(out[i + 1]));
			groups++;
			if (out[i + 2].isEmpty())
				nulls++;
			else
				RelaxAnswers.check(line, false, delta, RelaxAnswers.ids(out[i + 2]));
		}
		assertEquals(2 * lines.size(), groups);
		// only group 5 (four entities of four components) has no association, at delta 3 and 4
		assertEquals(2, nulls);
	}
}

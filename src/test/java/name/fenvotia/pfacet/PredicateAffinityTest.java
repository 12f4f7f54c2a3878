package name.fenvotia.pfacet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import name.fenvotia.test.MainOutput;

public class PredicateAffinityTest {

	/**
	 * The sample graph has ten distinct non-zero counts of out-label pairs, so zero is not among
	 * the ten largest and only the 62 co-occurring pairs are printed.
	 */
	@Test
	public void printsThePairsWithTheTenLargestCounts() throws Exception {
		String[] lines = MainOutput.of(() -> PredicateAffinity.main(new String[0])).split("\n");
		assertEquals("10", lines[0]);
		assertEquals(63, lines.length);
		String out = String.join("\n", lines) + "\n";
		// memberOf and birthPlace leave 15 vertices together; location pairs with country at 4.
		assertTrue(out.contains("\n119 88  __15\n"));
		assertTrue(out.contains("\n37 12  __4\n"));
		assertTrue(out.contains("\n640 119  __5\n"));
		assertFalse(out.contains("__0\n"));
		assertFalse(out.contains("\n88 119  "));
	}
}

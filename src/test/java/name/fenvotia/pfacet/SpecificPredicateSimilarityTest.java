package name.fenvotia.pfacet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import name.fenvotia.test.MainOutput;

public class SpecificPredicateSimilarityTest {

	/**
	 * src/wwii.obj holds birthPlace, deathPlace, nationality, memberOf and associate; the main prints
	 * the harmonic means of both directions, e.g. 2 * 18/34 * 27/28 / (18/34 + 27/28) for
	 * birthPlace and memberOf, and 0 for nationality and associate, which never meet.
	 */
	@Test
	public void printsTheHarmonicMeansOfTheStoredMatrix() throws Exception {
		SpecificPredicateSimilarity stored = SpecificPredicateSimilarity.read("src/wwii.obj");
		assertArrayEquals(new int[] { 119, 443, 495, 88, 16 }, stored.getPredicates());
		// The shipped object is what the constructor computes on the sample graph.
		double[][] fresh = new SpecificPredicateSimilarity(stored.getPredicates()).getSimilarityMatrix();
		for (int i = 0; i < fresh.length; i++) {
			assertArrayEquals(fresh[i], stored.getSimilarityMatrix()[i], 0);
		}
		assertEquals(27.0 / 28, fresh[3][0], 1e-12);

		String out = MainOutput.of(() -> SpecificPredicateSimilarity.main(new String[0]));
		assertFalse(out.contains("Error"));
		String[] rows = out.split("\n");
		assertEquals(5, rows.length);
		assertEquals("1.0,0.2608695652173913,0.5288135593220338,0.6835443037974683,0.379746835443038,", rows[0]);
		assertEquals("0.5288135593220338,0.7317073170731706,1.0,0.06349206349206349,0.0,", rows[2]);
	}
}

package name.fenvotia.pfacet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.test.MainOutput;

import org.junit.Test;

public class ProbilitiesTestTest {

	private static final String FILE = "src/probability1Similarity.data";

	/**
	 * The edge sample is random, so only the shape of the written matrix and its range are fixed.
	 */
	@Test
	public void writesTheSampledConditionProbabilities() throws Exception {
		byte[] before = MainOutput.save(FILE);
		try {
			String out = MainOutput.of(() -> ProbilitiesTest.main(new String[0]));
			assertTrue(out.contains("oranginalEdges size:260\n"));
			assertTrue(out.contains("\n658 658\n"));
			List<String> lines = Files.readAllLines(Paths.get(FILE));
			assertEquals(660, lines.size());
			assertEquals("[0.0, 0.0]", lines.get(0));
			for (String line : lines.subList(1, lines.size())) {
				double[] row = ConditionProbabilityFilter.readDoubleLine(line);
				assertEquals(659, row.length);
				for (double value : row) {
					assertTrue(value >= 0 && value <= 1);
				}
			}
		} finally {
			MainOutput.restore(FILE, before);
		}
	}

	/**
	 * The main's values come from a random sample; the count behind them is fixed. Of the 11
	 * locatedInArea edges, 10 reach a memberOf edge across one neighbouring edge though none
	 * touches one; all 4 deathPlace edges touch a birthPlace edge but only 2 reach one.
	 */
	@Test
	public void countsEdgesThatReachALabelAcrossOneEdge() {
		assertEquals(10, ProbilitiesTest.distance1Number(edgesOf(602), 88));
		assertEquals(2, ProbilitiesTest.distance1Number(edgesOf(443), 119));
	}

	private static List<IntegerEdge> edgesOf(int label) {
		List<IntegerEdge> edges = new ArrayList<IntegerEdge>();
		for (IntegerEdge edge : ProbilitiesTest.graph.edgeSet()) {
			if (edge.getEdge() == label) {
				edges.add(edge);
			}
		}
		return edges;
	}
}

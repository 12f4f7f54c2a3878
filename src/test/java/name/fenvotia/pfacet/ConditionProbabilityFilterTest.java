/*
 * Feeds ConditionProbabilityFilter.main a probability matrix rebuilt from every edge of
 * ProbilitiesTest's sample graph instead of a random sample. It then checks the pairs the main
 * prints and the file it writes. The existing input and output files are saved first and put back
 * in finally, so the working tree is left as it was.
 */
package name.fenvotia.pfacet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.test.MainOutput;

import org.junit.Test;

public class ConditionProbabilityFilterTest {

	private static final String INPUT = "src/probability1Similarity.data";
	private static final String OUTPUT = "src/filtedResult1.data";

	/**
	 * The input is the matrix ProbilitiesTest writes when its sample keeps every edge of the sample
	 * graph (its 0.1% sample of 260 edges keeps too few for five distinct values). The five largest
	 * are 1.0, 27/28, 38/41, 10/11 and 6/7; pairs print reached label first, with their URIs.
	 */
	@Test
	public void printsThePairsWithTheFiveLargestProbabilities() throws Exception {
		byte[] input = MainOutput.save(INPUT);
		byte[] output = MainOutput.save(OUTPUT);
		try {
			// Row j, column i holds the share of label i+1 edges that reach label j+1 across one
			// neighbouring edge. For example, 27/28 means 27 of 28 edges of one label reach the
			// other.
			double[][] matrix = new double[659][659];
			for (int i = 0; i < 659; i++) {
				List<IntegerEdge> edges = new ArrayList<IntegerEdge>();
				for (IntegerEdge edge : ProbilitiesTest.graph.edgeSet()) {
					if (edge.getEdge() == i + 1) {
						edges.add(edge);
					}
				}
				// A label with no edges leaves its whole column at zero, which also avoids
				// dividing by an empty size.
				for (int j = 0; !edges.isEmpty() && j < 659; j++) {
					matrix[j][i] = ProbilitiesTest.distance1Number(edges, j + 1) * 1.0 / edges.size();
				}
			}
			FileWriter fw = new FileWriter(INPUT);
			// This leading row matches the first line that ProbilitiesTest writes
			// (ProbilitiesTestTest checks it). The 659 matrix rows follow it.
			fw.write("[0.0, 0.0]\n");
			for (double[] line : matrix) {
				fw.write(Arrays.toString(line) + "\n");
			}
			fw.close();

			String out = MainOutput.of(() -> ConditionProbabilityFilter.main(new String[0]));
			assertEquals(32, out.split("\n").length);
			String o = "<http://dbpedia.org/ontology/";
			assertTrue(out.contains(o + "memberOf>  " + o + "locatedInArea>  0.9090909090909091\n"));
			assertTrue(out.contains(o + "birthPlace>  " + o + "memberOf>  0.9642857142857143\n"));
			assertTrue(out.contains(o + "cpu>  " + o + "manufacturer>  0.8571428571428571\n"));
			assertTrue(out.contains(o + "location>  " + o + "party>  1.0\n"));
			// What main prints must equal, byte for byte after UTF-8 decoding, what it writes to
			// the output file.
			assertEquals(out, new String(Files.readAllBytes(Paths.get(OUTPUT)), "UTF-8"));
		} finally {
			MainOutput.restore(INPUT, input);
			MainOutput.restore(OUTPUT, output);
		}
	}
}

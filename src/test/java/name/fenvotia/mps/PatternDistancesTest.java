package name.fenvotia.mps;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.alg.AssociationNode;

import org.junit.Test;

/**
 * The pattern distances on patterns of the DBPedia2015-10 query François Mitterrand, Jacques Chirac.
 */
public class PatternDistancesTest {
	private static final Integer Q1 = 858030, Q2 = 1126469, $ = AssociationNode.$;
	private static final Integer COUNTRY = 5357450, UNIVERSITY = 5357650, CITY = 5357700;
	private static final List<Integer> q = Arrays.asList(Q1, Q2);
	// Q1 nationality Country, Q2 birthPlace Country
	private static final List<Integer> pa = Arrays.asList(Q1, 495, COUNTRY, -119, Q2, $, $, $);
	// Q1 and Q2 almaMater University
	private static final List<Integer> pb = Arrays.asList(Q1, 150, UNIVERSITY, -150, Q2, $, $, $);
	// Q1 birthPlace City, City country Country, Q2 birthPlace Country
	private static final List<Integer> pe = Arrays.asList(Q1, 119, CITY, 37, COUNTRY, -119, Q2, $, $, $, $);
	// Q1 associate Q2: query entities only
	private static final List<Integer> pd = Arrays.asList(Q1, 16, Q2, $, $);
	// pa with a class the distance tables lack
	private static final List<Integer> px = Arrays.asList(Q1, 495, 5357101, -119, Q2, $, $, $);
	// with a third query entity Q3: Q1 and Q2 almaMater University, Q1 nationality Country, Q3 birthPlace
	// Country; in p3b Q2 and Q3 change places, so the DFS lists them in the other order
	private static final Integer Q3 = 830158;
	private static final List<Integer> q3 = Arrays.asList(Q1, Q2, Q3);
	private static final List<Integer> p3a = Arrays.asList(Q1, 150, UNIVERSITY, -150, Q2, $, $, 495, COUNTRY, -119, Q3, $, $, $);
	private static final List<Integer> p3b = Arrays.asList(Q1, 150, UNIVERSITY, -150, Q3, $, $, 495, COUNTRY, -119, Q2, $, $, $);

	@Test
	public void aStar() {
		AStarPatternDistance d = new AStarPatternDistance();
		assertEquals(0.0, d.getDistance(q, pa, pa), 1e-9);
		// Country to University (1 - 0.736) and both edges relabelled
		assertEquals(2 + (1 - 0.736), d.getDistance(q, pa, pb), 1e-9);
		// Country to Country, the Q1 edge relabelled, then City, its edge and the City-Country edge left over
		assertEquals(4.0, d.getDistance(q, pa, pe), 1e-9);
		// pd has no other node: the Q1-Q2 edge, then Country and its two edges left over, either way round
		assertEquals(4.0, d.getDistance(q, pd, pa), 1e-9);
		// a class unknown to the table costs as much as an unrelated one
		assertEquals(1.0, d.getDistance(q, pa, px), 1e-9);
		// Q2 paired with Q2, not with Q3: two edges differ at University and two at Country
		assertEquals(4.0, d.getDistance(q3, p3a, p3b), 1e-9);
	}

	@Test
	public void greedy() {
		GreedyMapping d = new GreedyMapping();
		assertEquals(0.0, d.getDistance(q, pa, pa), 1e-9);
		assertEquals(2 + (1 - 0.736), d.getDistance(q, pa, pb), 1e-9);
		// the smaller pattern is mapped into the larger one either way round
		assertEquals(4.0, d.getDistance(q, pe, pa), 1e-9);
		assertEquals(1.0, d.getDistance(q, pa, px), 1e-9);
		assertEquals(4.0, d.getDistance(q3, p3a, p3b), 1e-9);
	}

	@Test
	public void setMatch() {
		SetMatchPatternDistance d = new SetMatchPatternDistance(new DBPediaClazzDistances());
		// classes and relations (the two signed ones, $ is none) match fully
		assertEquals(0.0, d.getDistance(q, pa, pa), 1e-9);
		// Country-University similarity 0.333; no relation is a class (distance -1), so two different
		// relations are 1 apart and match (2 - 1)/2
		assertEquals((1 - 0.333 + 0.5) / 2, d.getDistance(q, pa, pb), 1e-9);
		// no class besides the query entities on either side
		assertEquals(0.0, d.getDistance(q, pd, pd), 1e-9);
	}

	@Test
	public void jaccard() {
		JaccardPatternDistance d = new JaccardPatternDistance();
		assertEquals(0.0, d.getDistance(q, pa, pa), 1e-9);
		assertEquals(1.0, d.getDistance(q, pa, pb), 1e-9);
		assertEquals(0.5, d.getDistance(q, pa, pe), 1e-9);
	}

	@Test
	public void jaccardMainPrintsItsDistances() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			JaccardPatternDistance.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString("UTF-8").split("\n");
		assertEquals(4, lines.length);
		assertEquals("0.8", lines[0]);
		assertEquals(true, lines[1].matches("\\d+ms"));
		assertEquals("0.8", lines[2]);
		assertEquals("0.8", lines[3]);
	}
}

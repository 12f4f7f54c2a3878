package name.fenvotia.mps;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import name.fenvotia.alg.AssociationNode;

import org.junit.Test;

public class GraphEditPatternDistanceTest {
	private static final Integer A = 1001, B = 1002, C = 1003;
	private static final Integer T1 = 5357309, T2 = 5357200, e = 100, $ = AssociationNode.$;

	@Test
	public void editDistanceOfPatterns() {
		List<Integer> q = Arrays.asList(A, B, C);
		// T1 joins A, B and C
		List<Integer> key1 = Arrays.asList(A, e, T1, e, B, $, e, C, $, $, $);
		// T2 in the place of T1
		List<Integer> key3 = Arrays.asList(A, e, T2, e, B, $, e, C, $, $, $);
		// C hangs from T1 through an extra T2
		List<Integer> key2 = Arrays.asList(A, e, T1, e, B, $, e, T2, e, C, $, $, $, $);
		GraphEditPatternDistance ged = new GraphEditPatternDistance();
		assertEquals(0.0, ged.getDistance(q, key1, key1), 1e-9);
		// substitute the T1 node: 0.5
		assertEquals(0.5, ged.getDistance(q, key1, key3), 1e-9);
		// substitute C by T2, insert C and the edge T2-C: 3 x 0.5
		assertEquals(1.5, ged.getDistance(q, key1, key2), 1e-9);
	}
}

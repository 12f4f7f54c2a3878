package name.fenvotia.mps;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import name.fenvotia.alg.AssociationNode;

import org.junit.Test;

public class InformativenessCaculatorTest {

	@Test
	public void meanClassEntropyPlusMeanRelationEntropy() {
		Integer $ = AssociationNode.$;
		// François Mitterrand nationality Country, Jacques Chirac birthPlace Country; the query entities
		// have no entropy, the relation -119 is read under its negative id
		double inf = new InformativenessCaculator()
				.getInfomativeness(Arrays.asList(858030, 495, 5357450, -119, 1126469, $, $, $));
		assertEquals(4.248 + (5.176 + 2.939) / 2, inf, 1e-9);
	}
}

/*
 * Checks CombinationUtil.getCombinateResult, the Cartesian product of a list of lists, and the
 * PairingFunction encoding. The product keeps list order and changes the last list fastest. An
 * empty member list gives no combinations, and an empty outer list is refused with
 * IllegalArgumentException.
 */
package name.fenvotia.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CombinationUtilTest {

	@Test
	public void productTakesOneElementFromEachListInOrder() {
		List<List<String>> result = CombinationUtil.getCombinateResult(
				Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("1"), Arrays.asList("x", "y")));
		assertEquals(Arrays.asList(Arrays.asList("a", "1", "x"), Arrays.asList("a", "1", "y"),
				Arrays.asList("b", "1", "x"), Arrays.asList("b", "1", "y")), result);
	}

	@Test
	public void anEmptyListLeavesNoCombination() {
		List<List<String>> lists = Arrays.asList(Arrays.asList("a"), Collections.<String>emptyList());
		assertEquals(0, CombinationUtil.getCombinateResult(lists).size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nothingToCombineIsRefused() {
		CombinationUtil.getCombinateResult(Collections.<List<String>>emptyList());
	}

	@Test
	public void pairingKeepsTheRightPartAndSeparatesPositions() {
		// The values cover zero, negatives and the 2^24 bounds. Decoding the right part must give
		// the value back at positions 10 and 137, and positions 11 and 12 must encode to different
		// values.
		for (int right : new int[] { 0, 5, -495, 4792590, 1 << 24, -(1 << 24) + 1, -1327070 }) {
			assertEquals(right, PairingFunction.getNormalRight(PairingFunction.getNormalPg(10, right)));
			assertEquals(right, PairingFunction.getNormalRight(PairingFunction.getNormalPg(137, right)));
			assertEquals(false, PairingFunction.getNormalPg(11, right) == PairingFunction.getNormalPg(12, right));
		}
	}
}

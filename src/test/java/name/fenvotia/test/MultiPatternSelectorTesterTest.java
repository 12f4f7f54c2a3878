package name.fenvotia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MultiPatternSelectorTesterTest {

	@Test
	public void selectsTheLongPatternThenKey1() throws Exception {
		String[] out = MainOutput.of(() -> MultiPatternSelectorTester.main(new String[0])).split("\n");
		// key1 and key3 differ only by T1/T2 (0.8 < 1.0) and conflict; key2 conflicts with none and
		// has the highest priority 3/9, key1 4/9/2 beats key3 3/9/2
		assertEquals(4, out.length);
		assertEquals("overlopThreshold:1.0", out[0]);
		assertTrue(out[1].endsWith("in3 round"));
		String $ = "-2147483648";
		assertTrue(out[2], out[2].startsWith("PairBean [key=[1001, 100, 5357101, 100, 1002, " + $ + ", 100, 5357102, 100, 1003, "));
		assertTrue(out[3], out[3].startsWith("PairBean [key=[1001, 100, 5357101, 100, 1002, " + $ + ", 100, 1003, " + $));
	}
}

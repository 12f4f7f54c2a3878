package name.garsalor.test;

import static org.junit.Assert.assertTrue;

import name.fenvotia.test.MainOutput;

import org.junit.Test;

public class ThreadStopTestTest {

	/** the flag set after five seconds stops the worker, so join returns soon after */
	@Test(timeout = 20000)
	public void mainStopsItsWorkerWithTheFlag() throws Exception {
		String out = MainOutput.of(() -> ThreadStopTest.main(new String[0]));
		assertTrue(out, out.endsWith("线程退出!" + System.lineSeparator()));
	}
}

/*
 * Runs DBAgentTest in-process and expects its trimmed output to be the single entity id 858030.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBAgentTestTest {

	@Test
	public void printsTheIdOfFrancoisMitterrand() throws Exception {
		assertEquals("858030", MainOutput.of(() -> DBAgentTest.main(new String[0])).trim());
	}
}

package name.garsalor.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import name.fenvotia.test.MainOutput;

public class GetQueryEntitiesTest {

	@Test
	public void printsTheIdsOfLine219() throws Exception {
		String line = RelaxAnswers.lines("/qrel/NewsIRQuery30.txt").get(218);
		assertEquals("122660 0.35,2490007 0.3;2490004 0.2,2148444 0.15", line);
		assertEquals("122660,2490007,2490004,2148444",
				MainOutput.of(() -> GetQueryEntities.main(new String[0])).trim());
	}
}

package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

/**
 * PatternTauTrial and PatternTauTrailII: tau 20 to 200 is above every support of the sample's
 * artificial groups, so no group has a pattern.
 */
public class PatternTauTrialTest {

	static List<String> noPattern() {
		String zeros = "[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]";
		List<String> expected = new ArrayList<String>(List.of("3", zeros, "3", zeros, "#####################"));
		for (int i = 0; i < 5; i++)
			expected.add(zeros);
		expected.add("end");
		return expected;
	}

	@Test
	public void patternTauTrialCountsNoGroup() throws Exception {
		assertEquals(noPattern(), OracleJobsTest.run("name.fenvotia.evaluation.PatternTauTrial"));
	}

	@Test
	public void patternTauTrailIIAveragesNoPattern() throws Exception {
		assertEquals(noPattern(), OracleJobsTest.run("name.fenvotia.evaluation.PatternTauTrailII"));
	}
}

package name.fenvotia.algbeta;

import java.util.logging.Logger;

import org.junit.Test;

import name.fenvotia.alg.ExperimentMain2Test;

public class ExperimentMain2BetaTest {

	@Test
	public void timesTheQueriesOfExperimentOne() throws Exception {
		ExperimentMain2Beta.log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
		// within 2 hops: the path through The Beatles and the star at Liverpool
		ExperimentMain2Test.assertTimesTheStoredQuery(ExperimentMain2Beta::run, 2, 2);
	}
}

/*
 * Runs ExperimentMain3Beta on DBPedia2015-10 and applies the same timing checks as
 * ExperimentMain3Test.
 */
package name.fenvotia.algbeta;

import name.fenvotia.alg.ExperimentMain3Test;
import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class ExperimentMain3BetaTest {

	@Test
	public void printsTheMiningTimesPerAssociationNumber() throws Exception {
		ExperimentMain3Test.checkTimings(OracleJobsTest.run("name.fenvotia.algbeta.ExperimentMain3Beta", "./DBPedia2015-10"));
	}
}

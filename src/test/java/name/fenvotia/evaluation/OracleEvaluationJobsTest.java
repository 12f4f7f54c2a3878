/*
 * Checks two oracle evaluation jobs against the shipped DBPedia2015-10 data. The first is the
 * average degree printed by GraphDegreeDistribution. The second is that every row read through
 * OracleIndexDAO equals the matching list of the oracle index loaded from files.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.db.OracleIndexDAO;
import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.DefaultOracleTest;
import name.fenvotia.oracle.VDPair;
import name.fenvotia.test.OracleJobsTest;

import org.junit.Test;

public class OracleEvaluationJobsTest {

	@Test
	public void graphDegreeDistributionPrintsTheAverageDegree() throws Exception {
		Map<Integer, Set<Integer>> adj = DefaultOracleTest.adjacency("DBPedia2015-10/graph.txt");
		long degrees = 0;
		for (Set<Integer> neighbours : adj.values())
			degrees += neighbours.size();
		// The expected average is the sum of neighbour-set sizes over the number of vertices; for
		// example, 10 neighbour entries over 4 vertices prints "2.5". The job must print exactly
		// that one line.
		assertEquals(List.of(String.valueOf(degrees * 1.0 / adj.size())),
				OracleJobsTest.run("name.fenvotia.evaluation.GraphDegreeDistribution"));
	}

	/**
	 * OracleQueryCostTest times a million loadListIndexBeanFromDataBase calls; here each stored row
	 * is loaded once and must be the shipped oracle's list, and a row past the end is null.
	 */
	@Test
	public void oracleIndexRowsAreTheShippedLabels() throws Exception {
		DefaultOracle oracle = new DefaultOracle();
		oracle.LoadIndex("DBPedia2015-10/oracle");
		// Row i from the database is compared with oracle.index entry i, first by length and then
		// pair by pair on first and second.
		for (int i = 0; i < oracle.index.size(); i++) {
			List<VDPair> row = OracleIndexDAO.loadListIndexBeanFromDataBase(i);
			assertEquals(oracle.index.get(i).size(), row.size());
			for (int j = 0; j < row.size(); j++) {
				assertEquals(oracle.index.get(i).get(j).first, row.get(j).first);
				assertEquals(oracle.index.get(i).get(j).second, row.get(j).second);
			}
		}
		assertNull(OracleIndexDAO.loadListIndexBeanFromDataBase(oracle.index.size()));
	}
}

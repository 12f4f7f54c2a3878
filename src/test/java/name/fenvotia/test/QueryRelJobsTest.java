/*
 * Runs the relaxation jobs of this package and checks their answers. It covers the printed output
 * of ADiferTest and AADiferTest, each finder listed below driven through
 * AADiferTest.timoutService, the rows AssociationTest stores against the stored relaxation tables,
 * and the rows ATimeTest.runAssociate writes to queryrelaxation_mondial. Answers are checked for
 * size and membership, and RelaxJobs decides whether they associate within delta. The database
 * tests empty their target tables before the job runs and again afterwards.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.IQueryRel;
import name.fenvotia.beans.QueryRelBean2;
import name.fenvotia.db.DbUtils;

import org.junit.Test;

/**
 * The unweighted relaxation jobs of this package on the sample sets (rows from db/qrel.sql):
 * every answer is part of its query and associates within delta.
 */
public class QueryRelJobsTest {

	private static final String LINKEDMDB_DB = "associationsearch_iswc2016_extended_linkedmdb";

	@Test
	public void aDiferTestRelaxesEachGroupToItsFullSet() throws Exception {
		List<String> out = OracleJobsTest.run("name.fenvotia.test.ADiferTest");
		// Indexes 0, 2 and 4 hold the id lists checked here, and each list ends in a comma.
		assertEquals(6, out.size());
		assertEquals("880423,3145594,973430,4309234,", out.get(0));
		assertEquals("810223,73121,1753095,5004685,3113701,4887903,", out.get(2));
		assertEquals("3964093,2269426,2507710,4202491,2684450,", out.get(4));
	}

	@Test
	public void aaDiferTestRelaxesLine26ForEachDelta() throws Exception {
		List<String> out = OracleJobsTest.run("name.fenvotia.test.AADiferTest");
		MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		List<Integer> line26 = new ArrayList<Integer>(Arrays.asList(122660, 2148444, 2490004));
		// BASIC for delta 4..6, then BSCM for delta 3..6: only delta 6 holds all three
		int[] deltas = { 4, 5, 6, 3, 4, 5, 6 };
		int k = 0;
		for (int i = 0; i < out.size(); i++) {
			// Only blocks headed "group 1:" are used, and the line after each header holds that
			// run's answer ids.
			if (!out.get(i).startsWith("group 1:"))
				continue;
			int[] answer = RelaxJobs.ids(out.get(i + 1));
			// k follows the runs in output order and is read before it is incremented at the
			// association check, so the expected size and the delta belong to the same run.
			assertEquals(deltas[k] == 6 ? 3 : 2, answer.length);
			for (int id : answer)
				assertTrue(line26.contains(id));
			assertTrue(RelaxJobs.associates(g, deltas[k++], answer));
		}
		// Exactly seven group 1 blocks must appear, one for each entry of deltas.
		assertEquals(7, k);
	}

	/** every IQueryRel of alg through AADiferTest's worker thread, against QueryRelEXP */
	@Test
	public void everyIQueryRelAnswersAsLargeAsExp() throws Exception {
		final MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		final MemoryOracleAgent o = RelaxJobs.oracleAgent("DBPedia2015-10");
		String[] names = { "QueryRelEXP", "QueryRelBasic", "QueryRelOptP", "QueryRelOptPD", "QueryRelOptPS",
				"QueryRelOptPDS", "AssociationFinderM2F", "AssociationFinderF2M", "AssociationFinderF2MDist",
				"AssociationFinderBSCM2F", "AssociationFinderBSCF2M", "AssociationFinderAStarP",
				"AssociationFinderAStarP2", "AssociationFinderAStarSemi", "AssociationFinderAStarSemiP",
				"AssociationFinderAStarSemiP2" };
		// full set, a subset, none; the next two gave BSCF2M unassociated and too small answers; the
		// last, two neighbours, gave AStarP2 and AStarSemiP no answer at delta 4
		int[][] queries = { { 2100009, 2100001, 2100003, 2100011 }, { 2100009, 2100001, 2100003, 2490007 },
				{ 2500001, 2000006, 2490007 }, { 114260, 398268, 654326 }, { 122660, 2100009, 2400052 },
				{ 2300012, 2300014 } };
		// the sizes of QueryRelEXP's answers (delta 3, 4)
		final int[][] sizes = new int[5][queries.length];
		// QueryRelEXP is first in names, so it fills sizes before any other finder is compared.
		// sizes is indexed by delta itself, which leaves rows 0 to 2 unused.
		for (final String name : names) {
			// By the time QueryRelBasic comes up, the EXP sizes at delta 3 are fixed: for example,
			// the first query keeps all four entities and the third gets none.
			if (name.equals("QueryRelBasic"))
				assertArrayEquals(new int[] { 4, 3, 0, 2, 3, 2 }, sizes[3]);
			// Each finder is built by reflection from its simple name, using its no-argument
			// constructor.
			final IQueryRel finder = (IQueryRel) Class.forName("name.fenvotia.alg." + name).getDeclaredConstructor().newInstance();
			MainOutput.of(() -> {
				for (int delta = 3; delta <= 4; delta++)
					for (int q = 0; q < queries.length; q++) {
						List<QueryRelBean2> infos = new ArrayList<QueryRelBean2>();
						AADiferTest.timoutService(finder, g, o, delta, queries[q], name, infos, 100000);
						// Only the first bean's associateEntityIDs is read, and the marker
						// "noassociation" counts as an empty answer.
						String answer = infos.get(0).associateEntityIDs;
						String where = name + " delta " + delta + " " + Arrays.toString(queries[q]) + ": " + answer;
						int[] ids = answer.equals("noassociation") ? new int[0] : RelaxJobs.ids(answer);
						if (name.equals("QueryRelEXP"))
							sizes[delta][q] = ids.length;
						// In EXP's own pass this compares a value with itself, so the check only
						// constrains the finders that come after it.
						assertEquals(where, sizes[delta][q], ids.length);
						// An empty answer skips the association check; any other answer is
						// searched again by the unpruned finder in RelaxJobs.associates.
						assertTrue(where, ids.length == 0 || RelaxJobs.associates(g, delta, ids));
					}
			});
		}
		// Drops the distance cache this agent filled, which RelaxJobs notes is static, so that
		// later tests do not reuse it.
		o.clearCache();
	}

	@Test
	public void associationTestStoresTheExpRelaxationOfEachOptPRow() throws Exception {
		String select = "SELECT query_entities, diameter, association_entities FROM ";
		// Both target tables are emptied first, so the comparison sees only the rows
		// AssociationTest writes.
		RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM associate_linkedmdb");
		RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM associate_linkedmdb_artificial");
		try {
			OracleJobsTest.run("name.fenvotia.test.AssociationTest");
			// Both sides are lists of "|"-joined rows with query, diameter and association,
			// compared element by element in the order the database returns them.
			assertEquals(RelaxJobs.rows(LINKEDMDB_DB, select + "www18_queryrelaxation WHERE relax_strategy='OptP'"),
					RelaxJobs.rows(LINKEDMDB_DB, select + "associate_linkedmdb"));
			assertEquals(RelaxJobs.rows(LINKEDMDB_DB, select + "www18_queryrelaxation_artificial"),
					RelaxJobs.rows(LINKEDMDB_DB, select + "associate_linkedmdb_artificial"));
		} finally {
			RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM associate_linkedmdb");
			RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM associate_linkedmdb_artificial");
		}
	}

	/** runAssociate times the relaxation of each stored answer again; it skips 'noassociation' */
	@Test
	public void aTimeTestRunAssociateRelaxesEachStoredAnswerToItself() throws Exception {
		final MemoryGraphAgent g = RelaxJobs.graphAgent("LinkedMDB");
		final MemoryOracleAgent o = RelaxJobs.oracleAgent("LinkedMDB");
		// The DbUtils connection settings are saved so that the finally block can restore them
		// after runAssociate.
		String url = DbUtils.url, username = DbUtils.username, password = DbUtils.password;
		RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM queryrelaxation_mondial");
		try {
			MainOutput.of(() -> ATimeTest.runAssociate(3, 2, 0, g, o, "OptP", "random"));
		} finally {
			DbUtils.url = url;
			DbUtils.username = username;
			DbUtils.password = password;
			o.clearCache();
		}
		List<String> rows = RelaxJobs.rows(LINKEDMDB_DB,
				"SELECT query_entities, association_entities, diameter FROM queryrelaxation_mondial");
		RelaxJobs.update(LINKEDMDB_DB, "DELETE FROM queryrelaxation_mondial");
		List<String> expected = new ArrayList<String>();
		// Each expected row repeats its answer as the query, in the column order query,
		// association, diameter: "30101,30102,|3" becomes "30101,30102,|30101,30102,|3".
		for (String answer : new String[] { "30101,30102,|3", "30001,30002,30101,|3", "30110,30203,|3",
				"30001,30002,30101,|4", "30105,30110,30203,|4", "30105,30110,|4" })
			expected.add(answer.split("\\|")[0] + "|" + answer);
		assertEquals(expected, rows);
	}
}

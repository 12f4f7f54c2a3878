/*
 * Runs the query relaxation mains on the DBPedia2015-10 sample and checks what they print, write
 * to the database, or append to files. Printed group blocks are read by fixed line offsets from
 * each header. Each group is matched to the query line of the same index, and answers are compared
 * as sorted id lists or sets. Tests that touch database tables or the search-space files clear or
 * restore them in finally, so a rerun starts from the same state. The test that repoints the
 * static DbUtils connection fields restores them in its finally block.
 */
package name.garsalor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.db.DbUtils;
import name.fenvotia.test.OracleJobsTest;
import name.fenvotia.test.RelaxJobs;
import name.fenvotia.test.MainOutput;

import org.junit.Test;

/**
 * The unweighted relaxation jobs of this package on the DBPedia2015-10 sample (query files under
 * qrel/, rows from db/qrel.sql). Each query file holds a query whose full set associates, one
 * whose far entity 2490007 must go, and one of entities of different components.
 */
public class QueryRelaxationJobsTest {

	/**
	 * Database holding the tables that the time and consistency mains write, used for both setup
	 * and read-back.
	 */
	private static final String DBPEDIA_DB = "associationsearch_iswc2016_extended_dbpedia";

	/**
	 * Boxes and sorts ascending, keeping duplicates, so printed id order does not matter in
	 * comparisons.
	 */
	private static List<Integer> sorted(int[] ids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int id : ids)
			list.add(id);
		java.util.Collections.sort(list);
		return list;
	}

	/** EXP and OPT give the same answers: all of group 1, group 2 without 2490007, none for 3 */
	private static void expAndOptAgree(String mainClass, String file, int delta) throws Exception {
		// Graph used only to confirm that each non-empty answer associates within delta.
		MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		// file starts with '/', so it is appended to src/main/resources; line k holds the query of
		// group k.
		List<String> lines = Files.readAllLines(new File("src/main/resources" + file).toPath());
		List<String> out = OracleJobsTest.run(mainClass);
		// Counts headers and doubles as the index into lines: 0 must return the full query, 1 the
		// query minus 2490007, 2 nothing.
		int groups = 0;
		for (int i = 0; i < out.size(); i++) {
			if (!out.get(i).startsWith("*******************************Group "))
				continue;
			// Block layout after a header: "EXP", one skipped line, the EXP answer, "OPT", one
			// skipped line, the OPT answer. An output ending early makes get throw and fails the
			// test.
			assertEquals("EXP", out.get(i + 1));
			assertEquals("OPT", out.get(i + 4));
			String exp = out.get(i + 3), opt = out.get(i + 6);
			Set<Integer> query = new HashSet<Integer>(sorted(RelaxJobs.ids(lines.get(groups))));
			if (groups == 2) {
				assertEquals("No associations", exp);
				assertEquals("No associations", opt);
			} else {
				// Sorted lists, so EXP and OPT must hold the same ids the same number of times in
				// any order.
				assertEquals(sorted(RelaxJobs.ids(exp)), sorted(RelaxJobs.ids(opt)));
				if (groups == 1)
					query.remove(2490007);
				// Compared as sets against the query, so an answer with an extra or missing entity
				// fails.
				assertEquals(new HashSet<Integer>(sorted(RelaxJobs.ids(exp))), query);
				assertTrue(RelaxJobs.associates(g, delta, RelaxJobs.ids(exp)));
			}
			groups++;
		}
		// Exactly three headers, one per line of the query file.
		assertEquals(3, groups);
	}

	@Test
	public void wikiQueryRelaxationTest() throws Exception {
		// Wiki uses delta 3 and AQUAINT delta 5; the same delta is handed to the association
		// check.
		expAndOptAgree("name.garsalor.test.WikiQueryRelaxationTest", "/qrel/WikiQuery_5.txt", 3);
	}

	@Test
	public void aquaintQueryRelaxationTest() throws Exception {
		expAndOptAgree("name.garsalor.test.AQUAINTQueryRelaxationTest", "/qrel/AQUAINT_Query.txt", 5);
	}

	@Test
	public void queryRelaxationTimeTestStoresTheMedianRunOfEachQuery() throws Exception {
		// With "Foo" where a data set name goes, the main prints only the error line.
		assertEquals(Arrays.asList("Error arguments"),
				OracleJobsTest.run(new File("."), 1, "name.garsalor.test.QueryRelaxationTimeTest", "Foo", "EXP", "6", "0", "0"));
		// Run before and in finally, so the three rows read back come from this run alone.
		String delete = "DELETE FROM queryrelaxation1712_aquaint_5d6s WHERE relax_strategy='OPTprn'";
		RelaxJobs.update(DBPEDIA_DB, delete);
		try {
			// two theme entities: OPTprn starts from the one with the smaller pre-search space
			OracleJobsTest.run("name.garsalor.test.QueryRelaxationTimeTest", "AQUAINT", "OPTprn", "6", "0", "0");
			// Each expected string is
			// query_entities|association_entity_number|association_entities. The first query
			// returns all six ids, the second drops 2490007 and keeps four, and the third gives 0
			// and noassociation.
			assertEquals(Arrays.asList("2100009,122660;2400033,2148444,2100001,2100003|6|2100009,122660,2400033,2148444,2100001,2100003,",
					"2100009,122660;2400033,2148444,2490007|4|2100009,122660,2400033,2148444,",
					"2500001,2000006;2490007,880423|0|noassociation"),
					RelaxJobs.rows(DBPEDIA_DB, "SELECT query_entities, association_entity_number, association_entities"
							+ " FROM queryrelaxation1712_aquaint_5d6s WHERE relax_strategy='OPTprn' AND diameter=6"));
		} finally {
			RelaxJobs.update(DBPEDIA_DB, delete);
		}
	}

	/** runData with each IQueryRelaxation: EXP and BSC (both exhaustive) and the OPTs agree */
	@Test
	public void localQueryRelaxTestRunData() throws Exception {
		final MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		final MemoryOracleAgent o = RelaxJobs.oracleAgent("DBPedia2015-10");
		List<String> lines = Files.readAllLines(new File("src/main/resources/qrel/WikiQuery_5.txt").toPath());
		// Keyed "delta group", for example "5 2". EXP, the first strategy, fills it and every
		// other strategy must match.
		Map<String, Integer> sizes = new HashMap<String, Integer>();
		// the database that LocalQueryRelaxTest.main names
		String url = DbUtils.url, username = DbUtils.username, password = DbUtils.password;
		DbUtils.url = "jdbc:mysql://localhost:3306/associate_dbpedia?autoReconnect=true";
		DbUtils.username = "root";
		DbUtils.password = "";
		// Emptied so the final count of 36 is this run's rows: six strategies times six groups.
		RelaxJobs.update("associate_dbpedia", "DELETE FROM LP50_test");
		try {
			// EXP must stay first; any other strategy finds sizes empty and fails on a null
			// expected value.
			for (final String strategy : new String[] { "EXP", "BSC", "OPT", "OPTpd", "OPTps", "OPTpds" }) {
				String[] out = MainOutput.of(() -> LocalQueryRelaxTest.runData(new String[] { "/qrel/WikiQuery_5.txt" },
						3, 0, 0, g, o, strategy, "Wiki")).split("\n");
				int delta = 0, groups = 0;
				for (int i = 0; i < out.length; i++) {
					if (out[i].startsWith("----------------diameter="))
						delta = Integer.parseInt(out[i].replaceAll("[^0-9]", ""));
					if (!out[i].startsWith("**************group "))
						continue;
					// Groups are 1-based, hence lines.get(group - 1) below.
					int group = Integer.parseInt(out[i].replaceAll("[^0-9]", ""));
					// The line after the header is "ids size": answer[0] holds the ids and
					// answer[1] the count.
					String[] answer = out[i + 1].split(" ");
					int size = Integer.parseInt(answer[1]);
					String key = delta + " " + group;
					if (strategy.equals("EXP"))
						sizes.put(key, size);
					assertEquals(strategy + " " + key, sizes.get(key), (Integer) size);
					if (size > 0) {
						assertTrue(RelaxJobs.associates(g, delta, RelaxJobs.ids(answer[0])));
						// The first entity on the query line must survive relaxation.
						assertTrue(sorted(RelaxJobs.ids(answer[0])).contains(Integer.parseInt(lines.get(group - 1).split(" ")[0])));
					}
					groups++;
				}
				// Two diameters with three groups each.
				assertEquals(6, groups);
			}
			// delta 3 and 5: all five, four of five, none
			assertEquals(Arrays.asList(5, 4, 0, 5, 4, 0), Arrays.asList(sizes.get("3 1"), sizes.get("3 2"),
					sizes.get("3 3"), sizes.get("5 1"), sizes.get("5 2"), sizes.get("5 3")));
			assertEquals(36, RelaxJobs.rows("associate_dbpedia", "SELECT * FROM LP50_test").size());
		} finally {
			DbUtils.url = url;
			DbUtils.username = username;
			DbUtils.password = password;
			RelaxJobs.update("associate_dbpedia", "DELETE FROM LP50_test");
			// Drops the oracle's cached results so later tests do not reuse them.
			o.clearCache();
		}
	}

	@Test
	public void associateResultConsistTestPrintsTheRowsWhereExpAndBasicDiffer() throws Exception {
		// the rows of db/qrel.sql agree
		assertEquals(new ArrayList<String>(), OracleJobsTest.run("name.garsalor.test.AssociateResultConsistTest"));
		// Both inserts share the fixed values 3 and 6 and differ in the last four columns.
		String insert = "INSERT INTO www18_queryrelaxation_artificial VALUES (?,?,3,6,?,?,?,?)";
		String query = "2100009,2100001,2490007,";
		try {
			// EXP reports 2 entities and BASIC reports -1 with "unknown". The one expected line is
			// the query, then 2, -1 and the EXP value 31, separated by four spaces.
			RelaxJobs.update(DBPEDIA_DB, insert, query, "EXP", 31, 2, "2100009,2100001,", 31);
			RelaxJobs.update(DBPEDIA_DB, insert, query, "BASIC", 100000, -1, "unknown", 100000);
			assertEquals(Arrays.asList(query + "    2    -1    31"),
					OracleJobsTest.run("name.garsalor.test.AssociateResultConsistTest"));
		} finally {
			// Deletes both inserted rows by their shared query_entities.
			RelaxJobs.update(DBPEDIA_DB, "DELETE FROM www18_queryrelaxation_artificial WHERE query_entities=?", query);
		}
	}

	/** the 100 groups of /LinkedMDB_queryPairs6.txt, which db/qrel.sql stores as rows 9401.. */
	@Test
	public void queryDifferenceTestFindsTheStoredGroups() throws Exception {
		// Empty output means no group was reported as missing.
		assertEquals(new ArrayList<String>(), OracleJobsTest.run("name.garsalor.test.QueryDifferenceTest"));
	}

	/** the lines appended to src/qrel/aquaint_theme_searchspace_len*.txt; the files are restored */
	@Test
	public void computeSearchSpaceCountsTheEdgesWithinLenHops() throws Exception {
		MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		// Indexed by len from 1 to 3; slot 0 stays unused.
		File[] files = new File[4];
		byte[][] before = new byte[4][];
		for (int len = 1; len <= 3; len++) {
			files[len] = new File("src/qrel/aquaint_theme_searchspace_len" + len + ".txt");
			// null marks a file that did not exist, so finally deletes it instead of rewriting it.
			before[len] = files[len].exists() ? Files.readAllBytes(files[len].toPath()) : null;
		}
		try {
			OracleJobsTest.run("name.garsalor.test.ComputeSearchSpace");
			for (int len = 1; len <= 3; len++) {
				String text = new String(Files.readAllBytes(files[len].toPath()), StandardCharsets.UTF_8);
				Set<String> lines = new HashSet<String>(Arrays.asList(text
						.substring(before[len] == null ? 0 : before[len].length).trim().split("\r\n")));
				Set<String> expected = new HashSet<String>();
				for (int theme : new int[] { 2100009, 122660, 2500001, 2000006 })
					expected.add(theme + ":" + space(g, theme, len));
				assertEquals(expected, lines);
			}
			// Theme 2100009 has 13 neighbour entries, so its len 1 space is 13.
			assertEquals("13", String.valueOf(space(g, 2100009, 1)));
		} finally {
			for (int len = 1; len <= 3; len++)
				if (before[len] == null)
					files[len].delete();
				else
					Files.write(files[len].toPath(), before[len]);
		}
	}

	/** neighbour entries of the vertices less than len hops from v */
	private static int space(MemoryGraphAgent g, int v, int len) {
		// Level-by-level search to depth len. It counts every neighbour entry of each vertex
		// reached in fewer than len hops, including entries that point back to seen vertices. seen
		// keeps a vertex from being expanded twice. With len 1 the result is just the length of
		// v's neighbour list.
		Set<Integer> seen = new HashSet<Integer>(Arrays.asList(v));
		List<Integer> level = Arrays.asList(v);
		int space = 0;
		for (int d = 0; d < len; d++) {
			List<Integer> next = new ArrayList<Integer>();
			for (int u : level)
				for (int[] edge : g.getNeighborInfo(u)) {
					space++;
					if (seen.add(edge[0]))
						next.add(edge[0]);
				}
			level = next;
		}
		return space;
	}
}

/*
 * Each test starts a main in a child JVM through run, keeps its non-empty output lines, and
 * compares them with values the test derives itself. Those values are BFS distances from
 * DefaultOracleTest's helpers, degree and predicate counts read straight from the graph file, or
 * database rows. Other test classes reuse run for the same purpose. Jobs with hard-coded folder
 * names start in temporary directories, and files a job overwrites are saved and restored through
 * MainOutput.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.DefaultOracleTest;

import org.junit.Test;

/**
 * Runs the graph-agent and oracle mains of this package, each in a fresh JVM (their builders
 * cache statically) from the project folder, and checks what they print against BFS on the
 * DBPedia2015-10 sample, the default data set and database (filled by db/setup.sh).
 */
public class OracleJobsTest {

	/**
	 * The sample data folder, relative to the project folder the child JVMs start in.
	 */
	private static final String DIR = "DBPedia2015-10";

	/**
	 * Output lines of a main run in cwd; its exit code must be exitCode.
	 */
	public static List<String> run(File cwd, int exitCode, String mainClass, String... args) throws Exception {
		// The child uses the same Java installation and class path as the test JVM, plus a db.host
		// system property.
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Ddb.host=127.0.0.1");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		Collections.addAll(command, args);
		// Standard error is merged into standard output, so error text counts as output lines too.
		Process process = new ProcessBuilder(command).directory(cwd).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		// The whole output is read before waitFor, so a child that fills its pipe cannot stall
		// while the test waits for it to exit.
		String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// The output is the assertion message, so a wrong exit code shows everything the child
		// printed.
		assertEquals(out, exitCode, process.waitFor());
		List<String> lines = new ArrayList<String>();
		// Splitting on \n and skipping empty pieces drops blank lines; a \r before a newline would
		// stay on its line.
		for (String line : out.split("\n"))
			if (!line.isEmpty())
				lines.add(line);
		return lines;
	}

	public static List<String> run(String mainClass, String... args) throws Exception {
		return run(new File("."), 0, mainClass, args);
	}

	private static int bfs(int a, int b) throws Exception {
		// Rereads the graph file and runs a full BFS on every call, returning 100 for unreachable
		// or unknown ids.
		return DefaultOracleTest.distance(DefaultOracleTest.adjacency(DIR + "/graph.txt"), a, b);
	}

	@Test
	public void testMainQueriesTheOracleUnderSrc() throws Exception {
		List<String> out = run("name.fenvotia.test.TestMain");
		// Of the three lines, only the first two are checked: a figure in megabytes, then the BFS
		// distance.
		assertEquals(3, out.size());
		assertTrue(out.get(0).matches("\\d+M"));
		assertEquals(String.valueOf(bfs(4792590, 5360307)), out.get(1));
	}

	@Test
	public void capacityTestPrintsHeapFigures() throws Exception {
		List<String> out = run("name.fenvotia.test.CapacityTest");
		assertEquals(4, out.size());
		assertTrue(out.get(1).matches("载入后使用内存:\\d+MB"));
		assertTrue(out.get(3).matches("MAX:\\d+MB"));
	}

	@Test
	public void graphTestPrintsHeapFigures() throws Exception {
		List<String> out = run("name.fenvotia.test.GraphTest");
		assertEquals(3, out.size());
		assertTrue(out.get(2).matches("图2内存:-?\\d+MB"));
	}

	@Test
	public void graphAgentTestGivesEqualSizes() throws Exception {
		// its graph folder is a Windows path, read as one folder name under the working directory
		File cwd = Files.createTempDirectory("graphagent").toFile();
		File folder = new File(cwd, "C:\\Users\\user\\Desktop\\LinkedDBM");
		folder.mkdir();
		Files.copy(new File(DIR, "graph.txt").toPath(), new File(folder, "graph.txt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Counts every line with 733850 at either end. A self-loop line counts once, and repeated
		// lines each count.
		int degree = 0;
		BufferedReader reader = new BufferedReader(new FileReader(DIR + "/graph.txt"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] t = line.split(" ");
			if (t[0].equals("733850") || t[1].equals("733850"))
				degree++;
		}
		reader.close();
		// The job must print that degree twice on a single line.
		assertEquals(List.of(degree + " " + degree), run(cwd, 0, "name.fenvotia.test.GraphAgentTest"));
	}

	@Test
	public void newOracleTestPrintsTheDatabaseDistance() throws Exception {
		assertEquals(List.of(String.valueOf(bfs(3653830, 3653833))), run("name.fenvotia.test.NewOracleTest"));
	}

	@Test
	public void databaseOracleAgentTestPrintsDistancesAndCounters() throws Exception {
		assertEquals(List.of(String.valueOf(bfs(830158, 709881)), String.valueOf(bfs(792248, 709881)),
				"calling times2", "missing times2"), run("name.fenvotia.test.DatabaseOracleAgentTest"));
	}

	@Test
	public void distanceRecordTestPrintsMeanAndMedian() throws Exception {
		List<Integer> distances = new ArrayList<Integer>();
		Map<Integer, Set<Integer>> adj = DefaultOracleTest.adjacency(DIR + "/graph.txt");
		Connection conn = DbUtils.newInstance().getConnectin();
		// Every stored distance must equal BFS on the graph file. Rows with the 100 sentinel are
		// checked but left out of the statistics.
		ResultSet rs = conn.createStatement().executeQuery("SELECT `uris`,`distance` FROM `distance_record`");
		while (rs.next()) {
			String[] pair = rs.getString(1).split(",");
			int d = DefaultOracleTest.distance(adj, Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
			assertEquals(rs.getString(1), d, rs.getInt(2));
			if (d != 100)
				distances.add(d);
		}
		conn.close();
		Collections.sort(distances);
		double sum = 0;
		for (int d : distances)
			sum += d;
		// The sum is a double, so the mean prints with a decimal point. The median is the element
		// at index size/2 of the sorted list; for [1, 2, 3, 4] that is 3.
		assertEquals(List.of("均值:" + sum / distances.size() + "  中位数：" + distances.get(distances.size() / 2)),
				run("name.fenvotia.test.DistanceRecordTest"));
	}

	@Test
	public void predicateReaderPrintsDistinctPredicatesThenWritesTheTopInstances() throws Exception {
		Set<String> expected = new TreeSet<String>();
		List<String[]> edges = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(DIR + "/graph.txt"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] t = line.split(" ");
			edges.add(t);
			// Each line touching one of the three sample ids yields an id and predicate pair, and
			// the TreeSet keeps only distinct pairs.
			for (String v : new String[] { "4210670", "1434277", "652505" })
				if (t[0].equals(v) || t[1].equals(v))
					expected.add(v + " " + t[2]);
		}
		reader.close();
		byte[] saved = MainOutput.save("src/PredicateReader.txt");
		try {
			List<String> out = run(new File("."), 0, "name.fenvotia.test.PredicateReader");
			int n = expected.size();
			// The first n lines are compared as a set because their order is not fixed.
			assertEquals(expected, new TreeSet<String>(out.subList(0, n)));
			// After those come one line of three top ids, three id:count lines, and nothing else.
			assertEquals(n + 4, out.size());
			// the most distinct predicates of a sample person, event and place (ties between ids)
			String[] top = out.get(n).split(" ");
			// The expected distinct-predicate counts of the three top ids, in printed order.
			int[] most = { 5, 2, 5 };
			int written = 0;
			for (int i = 0; i < 3; i++) {
				assertEquals(top[i] + ":" + most[i], out.get(n + 1 + i));
				for (String[] t : edges)
					if (t[0].equals(top[i]) || t[1].equals(top[i]))
						written++;
			}
			assertEquals(written, Files.readAllLines(new File("src/PredicateReader.txt").toPath()).size());
		} finally {
			MainOutput.restore("src/PredicateReader.txt", saved);
		}
	}

	@Test
	public void oraclePersistenceWritesWhatTheDatabaseHolds() throws Exception {
		// persistence writes into a scratch database, read back with the job's own readers and
		// compared with the rows db/setup.sh loads into the default database
		String url = DbUtils.url;
		// The process id keeps the scratch database name distinct across concurrent runs.
		String scratch = "oracle_persistence_" + ProcessHandle.current().pid();
		Connection admin = DbUtils.newInstance().getConnectin();
		Statement st = admin.createStatement();
		st.execute("CREATE DATABASE `" + scratch + "`");
		try {
			// LIKE copies the table definitions of the default database, so the job writes into
			// tables of the same shape.
			st.execute("CREATE TABLE `" + scratch + "`.`oracle_mapping_arrays` LIKE `oracle_mapping_arrays`");
			st.execute("CREATE TABLE `" + scratch + "`.`oracle_index` LIKE `oracle_index`");
			// The scratch name replaces the /dbpedia2015-10? segment of the default url, so all
			// later connections from DbUtils open the scratch database.
			DbUtils.url = url.replace("/dbpedia2015-10?", "/" + scratch + "?");
			DefaultOracle oracle = new DefaultOracle();
			oracle.LoadIndex(DIR + "/oracle");
			OraclePersistenceTest.persistence(oracle);
			assertArrayEquals(oracle.graph_map_fun, OraclePersistenceTest.queryBlobArray("oracle_graph_map"));
			assertArrayEquals(oracle.rank, OraclePersistenceTest.queryBlobArray("oracle_rank"));
			assertArrayEquals(oracle.inv, OraclePersistenceTest.queryBlobArray("oracle_inv"));
			// Index lists are compared by size only; the join below compares their stored blobs.
			for (int i = 0; i < oracle.index.size(); i++)
				assertEquals(oracle.index.get(i).size(), OraclePersistenceTest.queryIndexBlob(i).size());
			// Joining on equal keys and blobs counts the scratch rows that exactly match the
			// default database, and every index row must match.
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `oracle_index` a JOIN `" + scratch
					+ "`.`oracle_index` b ON a.`list_index`=b.`list_index` AND a.`list_vdps`=b.`list_vdps`");
			rs.next();
			assertEquals(oracle.index.size(), rs.getInt(1));
			rs = st.executeQuery("SELECT COUNT(*) FROM `oracle_mapping_arrays` a JOIN `" + scratch
					+ "`.`oracle_mapping_arrays` b ON a.`array_name`=b.`array_name` AND a.`array`=b.`array`");
			rs.next();
			// Each of the three mapping arrays must equal its stored copy.
			assertEquals(3, rs.getInt(1));
		} finally {
			DbUtils.url = url;
			// the job's shared connection keeps a transaction open, which would block the drop
			if (OraclePersistenceTest.conn != null)
				OraclePersistenceTest.conn.close();
			// The scratch database is dropped only after its last connection is closed.
			st.execute("DROP DATABASE `" + scratch + "`");
			admin.close();
		}
	}
}

package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;
import name.fenvotia.oracle.DefaultOracle;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * Shared by the query relaxation job tests: agents of a sample set built here (GraphBuilder and
 * DefaultOracleBuilder keep the first set they load), the association check of an answer, and
 * SQL on the local databases filled by db/setup.sh.
 */
public class RelaxJobs {

	public static MemoryGraphAgent graphAgent(String dir) throws Exception {
		DirectedMultigraph<Integer, IntegerEdge> graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
		try (BufferedReader reader = new BufferedReader(new FileReader(dir + "/graph.txt"))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] t = line.trim().split(" +");
				int s = Integer.parseInt(t[0]), o = Integer.parseInt(t[1]);
				graph.addVertex(s);
				graph.addVertex(o);
				graph.addEdge(s, o, new IntegerEdge(s, o, Integer.parseInt(t[2])));
			}
		}
		return new MemoryGraphAgent(graph);
	}

	public static MemoryOracleAgent oracleAgent(String dir) {
		DefaultOracle oracle = new DefaultOracle();
		oracle.LoadIndex(dir + "/oracle");
		MemoryOracleAgent agent = new MemoryOracleAgent(oracle);
		// the distance cache is static: drop what another set left in it
		agent.clearCache();
		return agent;
	}

	/** ids of "a,b," or "a b" or "a,b;c" */
	public static int[] ids(String text) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : text.split("[ ,;]+"))
			if (!part.isEmpty())
				ids.add(Integer.parseInt(part));
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ids.get(i);
		return result;
	}

	/** whether the finder (no pruning, no oracle) finds an association of q within delta */
	public static boolean associates(MemoryGraphAgent graphAgent, int delta, int... q) {
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.associationLimit = 1;
		return !finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, null, delta, q).isEmpty();
	}

	/** rows of a query on database db, columns joined by "|" */
	public static List<String> rows(String db, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection conn = connect(db); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				String row = rs.getString(1);
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row += "|" + rs.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	public static void update(String db, String sql, Object... values) throws Exception {
		try (Connection conn = connect(db)) {
			java.sql.PreparedStatement pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			pstmt.executeUpdate();
		}
	}

	private static Connection connect(String db) throws Exception {
		String url = DbUtils.url, username = DbUtils.username, password = DbUtils.password;
		DbUtils.url = "jdbc:mysql://127.0.0.1:3306/" + db + "?autoReconnect=true";
		DbUtils.username = "root";
		DbUtils.password = "";
		try {
			return DbUtils.newInstance().getConnectin();
		} finally {
			DbUtils.url = url;
			DbUtils.username = username;
			DbUtils.password = password;
		}
	}
}

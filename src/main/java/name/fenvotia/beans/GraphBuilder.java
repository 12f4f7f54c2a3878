/*
 * Loads a directed multigraph of integer vertices once and caches it in a static field. It reads
 * either from the graph table through DbUtils or from a graph.txt file under a directory path.
 * Both entry points share that field, so the first call decides the graph, and later calls return
 * the same instance whatever their arguments. Each record becomes an IntegerEdge from source to
 * target carrying its category, with missing vertices added first. An input error prints a stack
 * trace and ends the JVM.
 */
package name.fenvotia.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import name.fenvotia.db.DbUtils;

import org.jgrapht.graph.DirectedMultigraph;

public class GraphBuilder {

	private static DirectedMultigraph<Integer, IntegerEdge> graph;

	/**
	 * Treats the path as a directory on the file system rather than on the classpath.
	 */
	public static DirectedMultigraph<Integer, IntegerEdge> build(String graphFileName)
			throws NumberFormatException, FileNotFoundException, IOException {
		return build(graphFileName, true);
	}

	public static DirectedMultigraph<Integer, IntegerEdge> buildFromDataBase()
			throws NumberFormatException, FileNotFoundException, IOException {
		// The graph is built only on the first call; after that the cached graph is returned as it
		// is.
		if (graph == null) {
			graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
			try {
				Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn
						.prepareStatement("SELECT `source_id`,`target_id`,`edge_cate_id` FROM `graph`;");
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					int subject = rs.getInt(1);
					int object = rs.getInt(2);
					int egde = rs.getInt(3);
					// Self-loop rows are dropped before they reach the graph, because a JGraphT
					// multigraph does not accept loops; parallel edges between the same pair are
					// kept.
					if (subject == object)
						continue;
					if (!graph.containsVertex(subject))
						graph.addVertex(subject);
					if (!graph.containsVertex(object))
						graph.addVertex(object);
					graph.addEdge(subject, object, new IntegerEdge(subject, object, egde));
				}
				rs.close();
				pstmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Incorrect graph input");
				// Any SQL or conversion failure stops the process with status 1 instead of
				// returning to the caller.
				System.exit(1);
			}
		}
		return graph;
	}

	public static DirectedMultigraph<Integer, IntegerEdge> build(String graphFileName, boolean fromExternal) {
		if (graph == null) {
			graph = new DirectedMultigraph<Integer, IntegerEdge>(IntegerEdge.class);
			try {
				InitalGraph(graph, graphFileName, fromExternal);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException | IOException e) {
				e.printStackTrace();
				System.out.println("Incorrect graph input");
				System.exit(1);
			}
		}
		return graph;
	}

	private static void InitalGraph(DirectedMultigraph<Integer, IntegerEdge> g, String file, boolean fromExternal)
			throws NumberFormatException, IOException, FileNotFoundException {
		InputStream ifs = null;
		if (!fromExternal) {
			ifs = GraphBuilder.class.getResourceAsStream(file + "/graph.txt");
		} else {
			ifs = new FileInputStream(new File(file + "/graph.txt"));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(ifs));
		String sr = null;
		try {
			while ((sr = reader.readLine()) != null) {
				// Each line holds source, target and category separated by one or more spaces. For
				// example, "12  7 3" adds edge 12->7 with category 3. Extra columns are ignored,
				// and a line with fewer than three raises ArrayIndexOutOfBoundsException, which
				// build turns into an exit.
				String[] temp = sr.split(" +");
				int subject = Integer.parseInt(temp[0]);
				int object = Integer.parseInt(temp[1]);
				int edge = Integer.parseInt(temp[2]);
				if (subject == object)
					continue;
				if (!g.containsVertex(subject))
					g.addVertex(subject);
				if (!g.containsVertex(object))
					g.addVertex(object);
				g.addEdge(subject, object, new IntegerEdge(subject, object, edge));
			}
		} finally {
			// Closing in finally releases the underlying stream even when a line fails to parse.
			reader.close();
		}

	}

}

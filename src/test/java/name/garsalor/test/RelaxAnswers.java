package name.garsalor.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.oracle.DefaultOracleBuilder;

/**
 * Checks a relaxed query against its NewsIR query line on the sample graph: it is part of the
 * query, holds every theme entity (the ids before ';') when themes were given, and associates
 * within delta.
 */
class RelaxAnswers {


	static MemoryGraphAgent graphAgent;
	static MemoryOracleAgent oracleAgent;

	static void load() throws Exception {
		Configuration conf = Configuration.loadConf();
		graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));
		oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build(conf.getDirPath()));
	}

	static List<String> lines(String file) throws Exception {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(RelaxAnswers.class.getResourceAsStream(file), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null;)
				lines.add(line);
		}
		return lines;
	}

	/** ids of "id,id," or of "id sal,id sal;id sal" parts */
	static List<Integer> ids(String text) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : text.split(",|;"))
			if (!part.trim().isEmpty())
				ids.add(Integer.parseInt(part.trim().split(" ")[0]));
		return ids;
	}

	static void check(String queryLine, boolean withThemes, int delta, List<Integer> answer) {
		List<Integer> query = ids(queryLine);
		assertTrue(answer + " in " + query, query.containsAll(answer));
		if (withThemes)
			assertTrue(answer + " keeps the themes of " + queryLine,
					answer.containsAll(ids(queryLine.split(";")[0])));
		int[] q = new int[answer.size()];
		for (int i = 0; i < q.length; i++)
			q[i] = answer.get(i);
		assertFalse(answer + " associates within " + delta, new CompatibleAssociationFinder()
				.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, delta, q)
				.isEmpty());
	}
}

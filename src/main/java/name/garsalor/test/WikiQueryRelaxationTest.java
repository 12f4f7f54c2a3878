/*
 * Loads theme and other entity IDs from a Wiki query file and, for each line, runs the EXP and OPT
 * relaxations at diameter 3 over one shared in-memory graph and oracle. It prints each strategy's
 * elapsed time and returned IDs, then the total time. Parsing fills two index-aligned lists that
 * the run loop reads by the same index.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import name.garsalor.qrel.IQueryRelaxation;
import name.garsalor.qrel.QueryRelaxationEXP;
import name.garsalor.qrel.QueryRelaxationOPT;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.fenvotia.oracle.Oracle;

import org.jgrapht.graph.DirectedMultigraph;

public class WikiQueryRelaxationTest {

	public static void main(String[] args) throws Exception {
		Configuration conf = Configuration.loadConf();
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder
				.build(conf.getDirPath());
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);
		Oracle oracle = DefaultOracleBuilder.build(conf.getDirPath());
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(oracle);

		// Entry i of each list belongs to the i-th parsed line. The theme is wrapped in a
		// one-element array because relaxQuery is called with arrays for both groups.
		List<int[]> themeEntitiesList = new ArrayList<>();
		List<int[]> otherEntitiesList = new ArrayList<>();

		String[] candidateFilePath = { //
		"/qrel/WikiQuery_5.txt", //
		};

		try {
			for (String infile : candidateFilePath) {

				InputStreamReader read = new InputStreamReader(
						WikiQueryRelaxationTest.class
								.getResourceAsStream(infile));

				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				int count = 0;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					count++;

					// The line holds space-separated IDs. The first is the theme entity and the
					// rest are the other entities; a single ID gives an empty others array. Blank
					// lines are skipped.
					if (lineTxt.trim().isEmpty())
						continue;
					// The pattern " +" treats a run of spaces as one separator, and trimming first
					// keeps the first token from being empty. Example: " 4  9 13" gives theme 4
					// and others 9 and 13.
					String[] queryEntities = lineTxt.trim().split(" +");
					int[] otherEntitiesId = new int[queryEntities.length - 1];
					for (int j = 1; j < queryEntities.length; j++) {
						otherEntitiesId[j - 1] = Integer
								.parseInt(queryEntities[j]);
					}
					themeEntitiesList.add(new int[] { Integer
							.parseInt(queryEntities[0]) });
					otherEntitiesList.add(otherEntitiesId);
				}
				read.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		int delta = 3;

		// start is taken after loading, so the final total leaves out graph and file loading but
		// includes printing.
		long start = System.currentTimeMillis();

		IQueryRelaxation finder = null;
		// EXP and OPT each get a fresh finder per group, and each timing covers only its own
		// relaxQuery call.
		for (int i = 0; i < themeEntitiesList.size(); i++) {
			System.out
					.println("*******************************Group "
							+ (i + 1) + "*******************************");
			System.out.println("EXP");
			finder = new QueryRelaxationEXP();
			long begin1 = System.currentTimeMillis();
			int[] entities1 = finder.relaxQuery(graphAgent, oracleAgent, delta,
					themeEntitiesList.get(i), otherEntitiesList.get(i));
			long time1 = System.currentTimeMillis() - begin1;
			System.out.println(time1 + "ms");
			if (entities1 != null) {
				for (int entity : entities1) {
					System.out.print(entity + " ");
				}
				System.out.println();
			} else {
				System.out.println("No associations");
			}

			System.out.println("OPT");
			finder = new QueryRelaxationOPT();
			long begin2 = System.currentTimeMillis();
			int[] entities2 = finder.relaxQuery(graphAgent, oracleAgent, delta,
					themeEntitiesList.get(i), otherEntitiesList.get(i));
			long time2 = System.currentTimeMillis() - begin2;
			System.out.println(time2 + "ms");
			if (entities2 != null) {
				for (int entity : entities2) {
					System.out.print(entity + " ");
				}
				System.out.println();
			} else {
				System.out.println("No associations");
			}

		}

		System.out.println("time :" + (System.currentTimeMillis() - start)
				+ "ms");
	}

}

/*
 * Measures, for each theme entity in the AQUAINT query file, how many neighbor edges a
 * breadth-first search within 1, 2 and 3 hops touches. Theme IDs before the ';' on each line go
 * into a set, so repeats are processed once. For each hop limit, every entity gets its own
 * level-by-level search, and the total is appended as "entity:count" to a file named after that
 * limit.
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class ComputeSearchSpace {

	public static void main(String[] args) throws NumberFormatException, FileNotFoundException, IOException {
		Configuration conf =  Configuration.loadConf();
		DirectedMultigraph<Integer, IntegerEdge> graph =  GraphBuilder.build(conf.getDirPath());
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(graph);

		Set<Integer> themeEntitySet = new HashSet<Integer>();
		File directory = new File("");
		// Path is relative to the working directory.
		String infile = directory.getAbsolutePath()+"/src/qrel/"+"AQUAINT_Query.txt";
		InputStreamReader reader = new InputStreamReader(new FileInputStream(infile));
		BufferedReader bufferdReader = new BufferedReader(reader);
		String line = null;
		while((line = bufferdReader.readLine()) != null) {
			String[] splitEntities = line.split(";");

			String[] theme_entities = splitEntities[0].split(" ");

			for(String entity : theme_entities) {
				themeEntitySet.add(Integer.parseInt(entity));
			}
		}
		bufferdReader.close();

		// count edges reachable from each theme entity within len hops
		for(int len=1;len<=3;len++) {
			File outfile = new File(directory.getAbsolutePath()+"/src/qrel/"+"aquaint_theme_searchspace_len"+len+".txt");
			// Opened in append mode, so rerunning adds lines instead of replacing earlier ones.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outfile,true));
			for(Integer entity : themeEntitySet) {
				int searchSpace = 0;
				Queue<Integer> preSearchQueue = new ArrayDeque<Integer>();
				preSearchQueue.add(entity);
				// Rebuilt for each entity so visits never carry over between searches; vertex IDs
				// must be below 10,000,000.
				boolean[] preSearched = new boolean[10000000];
				preSearched[entity] = true;
				for(int d=0;d<len;d++){
					Queue<Integer> tempQueue = new ArrayDeque<Integer>();
					tempQueue.addAll(preSearchQueue);
					preSearchQueue.clear();
					while(!tempQueue.isEmpty()) {
						int vertex = tempQueue.poll();
						List<int[]> neighborEdges = graphAgent.getNeighborInfo(vertex);
						// Edges from every vertex on each level count, including edges to visited
						// vertices; with len 2, a start with 3 edges to new vertices that each
						// have 4 edges gives 3 + 12 = 15.
						searchSpace += neighborEdges.size();
						// On the last level edges are only counted, because queued vertices would
						// never be expanded.
						if(d!=len-1) {
							for(int[] edge : neighborEdges) {
								int v1 = edge[0];
								if(!preSearched[v1]) {
									preSearchQueue.add(v1);
									preSearched[v1] = true;
								}
							}
						}
					}
				}
				writer.write(entity+":"+searchSpace+"\r\n");
				writer.flush();
			}
			writer.close();
		}
	}

}

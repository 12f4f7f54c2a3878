/*
 * Derives label statistics from a graph of integer vertices joined by labelled edges. It computes
 * per-label vertex frequency, pairwise co-occurrence at a vertex, conditional probabilities, and a
 * sampled matrix of how often one label lies one edge away from another. The static initializer
 * builds the graph once into a shared field, and the counting methods all read it. Labels 1 to 659
 * are kept at index label minus predicateFrom. main computes only the sampled matrix and writes it
 * out.
 */
package name.fenvotia.pfacet;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class ProbilitiesTest {
	/**
	 * Stays null if the build in the static initializer throws, because the exception is only
	 * printed.
	 */
	public static DirectedMultigraph<Integer, IntegerEdge> graph = null;
	public static final int predicateSize = 659;
	/**
	 * A label L is stored at index L - predicateFrom, so label 1 is index 0 and label 659 is index
	 * 658.
	 */
	public static final int predicateFrom = 1;
	
	// Read File
	static {
		Configuration conf = Configuration.loadConf();
		try {
			graph = GraphBuilder.build(conf.getDirPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		double[] predicateProbability = {0,0};
		System.out.println("Probability done!");
		double[][] predicateConditionProbability = getAmplifiedConditionProbability();
		System.out.println(Arrays.toString(predicateProbability));
		for(double[] line:predicateConditionProbability) {
			System.out.println(Arrays.toString(line));
		}
		// The file gets predicateProbability on its first line, then one Arrays.toString line per
		// matrix row.
		FileWriter fw  = new FileWriter("src/probability1Similarity.data");
		System.out.println(Arrays.toString(predicateProbability));
		fw.write(Arrays.toString(predicateProbability));
		fw.write("\n");
		fw.flush();
		for(double[] line:predicateConditionProbability) {
			System.out.println(Arrays.toString(line));
			fw.write(Arrays.toString(line));
			fw.write("\n");
		}
		fw.flush();
		fw.close(); 
	}

	/**
	 * The fraction for label i+1 reaching label j+1 is stored at result[j][i], so the indices are
	 * transposed. The sample comes from an unseeded Random, so results differ between runs.
	 */
	public static double[][] getAmplifiedConditionProbability() {
		Set<IntegerEdge> oranginalEdges = graph.edgeSet();
		System.out.println("oranginalEdges size:" + oranginalEdges.size());
		Set<IntegerEdge> edges = new HashSet<IntegerEdge>();
		Random rand = new Random();
		// sample about 0.1% of the edges
		for(IntegerEdge edge:oranginalEdges) {
			if(rand.nextDouble() < 0.001) {
				edges.add(edge);
			}
		}
		System.out.println("edges size:" + edges.size());
		
		// A label with no sampled edge keeps a null slot, and the loop below reads that slot as a
		// zero fraction.
		List<IntegerEdge>[] labelEdgeList = new List[predicateSize];
		for(IntegerEdge edge:edges) {
			if(labelEdgeList[edge.getEdge() - predicateFrom] == null) {
				labelEdgeList[edge.getEdge() - predicateFrom] = new ArrayList<IntegerEdge>();
			}
			labelEdgeList[edge.getEdge() - predicateFrom].add(edge);
		}
		double[][]result = new double[predicateSize][predicateSize];
		for (int i = 0; i < predicateSize; ++i) {
			for(int j = 0; j < predicateSize; ++j) {
				System.out.println(i + " " + j);
				List<IntegerEdge> edgesListI = labelEdgeList[i];
				if(edgesListI == null) {
					result[j][i] = 0;
				} else {
					int distance1Number = distance1Number(edgesListI, j+1);
					// Example: if 40 sampled edges carry label 3 and 10 of them reach a label-7
					// edge, then result[6][2] = 10 / 40 = 0.25.
					result[j][i] = distance1Number *1.0/ edgesListI.size();
				}
			}
		}
		return result;
	}
	
	/**
	 * Counts the edges of the list that reach an edge with the given label
	 * through one neighbouring edge at their source or target.
	 */
	public static int distance1Number(List<IntegerEdge> edgesListI, int edgeLabel) {
		int count = 0;
		// The labelled continue moves straight to the next list edge, so each edge adds at most
		// one to the count.
		out:
			for(IntegerEdge edge:edgesListI) {
				int s1,t1;
				int source1 = edge.getSource();
				Set<IntegerEdge> sourceEdges = graph.edgesOf(source1);
				for(IntegerEdge sourceEdge:sourceEdges) {
					if(sourceEdge.equals(edge)){
						continue;
					} 
					s1 = sourceEdge.getSource();
					t1 = sourceEdge.getTarget();
					int outerSource;
					// edgesOf returns edges of both directions, so the far end is the endpoint
					// that is not the shared vertex; a self-loop yields the shared vertex again.
					if(s1 == source1) {
						outerSource = t1;
					} else {
						outerSource = s1;
					}
					Set<IntegerEdge> sourceEdges1 = graph.edgesOf(outerSource);
					for(IntegerEdge source1Edge:sourceEdges1) {
						// The neighbour itself is skipped so that it cannot match its own label at
						// the far vertex.
						if(!source1Edge.equals(sourceEdge) && source1Edge.getEdge() == edgeLabel) {
							count++;
							continue out;
						}
					}
				}

				int target = edge.getTarget();
				Set<IntegerEdge> targetEdges = graph.edgesOf(target);
				for(IntegerEdge targetEdge:targetEdges) {
					if(targetEdge.equals(edge)){
						continue;
					} 
					s1 = targetEdge.getSource();
					t1 = targetEdge.getTarget();
					int outerTarget;
					if(s1 == target) {
						outerTarget = t1;
					} else {
						outerTarget = s1;
					}
					Set<IntegerEdge> targetEdges1 = graph.edgesOf(outerTarget);
					for(IntegerEdge target1Edge:targetEdges1) {
						if(!target1Edge.equals(targetEdge) && target1Edge.getEdge() == edgeLabel) {
							count++;
							continue out;
						}
					}
				}
			}		
		return count;
	} 
	
	/**
	 * Counts list edges that share their source or target with another edge of the label, at most
	 * once per edge. It checks direct neighbours only, not one edge further.
	 */
	public static int adjionNumber(List<IntegerEdge> edgesListI, int edgeLabel) {
		int count = 0;
		out:
			for(IntegerEdge edge:edgesListI) {
				int source = edge.getSource();
				Set<IntegerEdge> sourceEdges = graph.edgesOf(source);
				for(IntegerEdge sourceEdge:sourceEdges) {
					if(sourceEdge.equals(edge)){
						continue;
					} 
					if(sourceEdge.getEdge() == edgeLabel ){
						count++;
						continue out;
					}
				}
				int target = edge.getTarget();
				Set<IntegerEdge> targetEdges = graph.edgesOf(target);
				for(IntegerEdge targetEdge:targetEdges) {
					if(targetEdge.equals(edge)){
						continue;
					} else if(targetEdge.getEdge() == edgeLabel) {
						count++;
						continue out;
					}
				}
			}		
		return count;
	} 
 	
	/**
	 * Example: label 5 at 30 of 1000 vertices gives result[4] = 0.03. A vertex counts once, on its
	 * first incident edge of the label in either direction.
	 */
	public static double[] getProbility() {
		double[] result = new double[predicateSize];
		Set<Integer> vertexs = graph.vertexSet();
		for (int i = predicateFrom; i <=predicateSize; ++i) {
			int counti = 0;
			out:
				for(Integer vertex:vertexs) {
					Set<IntegerEdge> edges = graph.edgesOf(vertex);
					for(IntegerEdge edge:edges) {
						if(edge.getEdge() == i) {
							counti++;
							continue out;
						}
					}
				}
			result[i-predicateFrom]= counti*1.0/(vertexs.size());
		}
		return result;
	}
	
	/**
	 * A label found at no vertex also has no co-occurrences, so its column is 0.0/0.0, which is
	 * NaN.
	 */
	public static double[][] getConditionProbability() {
		double[][] joins = getJoinProbility();
		double[] probability = getProbility();
		
		double[][] result = new double[predicateSize][predicateSize];
		// p(i|j) = p(i,j)/p(j)
		for(int i=0; i<predicateSize; ++i) {
			for(int j = 0; j<predicateSize; ++j) {
				result[i][j] = joins[i][j] *1.0/probability[j];
			}
		}
		return result;
	}
	
	// joint probability of two predicates occurring at the same vertex
	public static double[][] getJoinProbility() {
		int total = graph.vertexSet().size();
		double[][] result = new double[predicateSize][predicateSize];
		int[][] cooccurrence = getCooccurence();
		for(int i=0; i<predicateSize; ++i) {
			for(int j = 0; j<predicateSize; ++j) {
				result[i][j] = cooccurrence[i][j] *1.0/total;
			}
		}
		return result;
	}
	
	/**
	 * Labels go into a set first, so a vertex counts once per pair however many edges carry them.
	 * Both cells are filled, which keeps the matrix symmetric. Example: labels 2, 5 and 9 at one
	 * vertex add 1 to [1][4], [1][8] and [4][8] and to their mirrors.
	 */
	public static int[][] getCooccurence() {	
		int[][] coocurrenceCount = new int[predicateSize][predicateSize];
		Set<Integer> vertexSet = graph.vertexSet();
		for(Integer vertex:vertexSet) {
			Set<IntegerEdge> edgesOf = graph.edgesOf(vertex);
			Set<Integer> edgeIdSet = new HashSet<Integer>();
			for(IntegerEdge egde:edgesOf) {
				edgeIdSet.add(egde.getEdge());
			}
			List<Integer> edgeIdList = new ArrayList<Integer>(edgeIdSet);
			Collections.sort(edgeIdList);
			for(int i=0, len = edgeIdList.size(); i<len;++i) {
				int outerEdgeId = edgeIdList.get(i);
				for(int j=0;j<i;++j) {
					int innerEdgeId = edgeIdList.get(j);
					coocurrenceCount[outerEdgeId - predicateFrom][innerEdgeId - predicateFrom]++;
					coocurrenceCount[innerEdgeId - predicateFrom][outerEdgeId - predicateFrom]++;
				}
			}	
		}
		return coocurrenceCount;
	}

}

/*
 * Builds, for a chosen list of labels, a square matrix whose cell [i][j] is the fraction of edges
 * labelled predicates[i] that reach an edge labelled predicates[j] through one neighbouring edge,
 * with 1 on the diagonal. The constructor loads its own graph and fills the matrix. persist and
 * read store and restore the whole object with Java serialization, so the matrix can be reused
 * without rebuilding the graph. main reads a stored matrix, reports cells where only one direction
 * is zero, and prints a symmetric harmonic-mean version.
 */
package name.fenvotia.pfacet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

public class SpecificPredicateSimilarity implements Serializable {

	/**
	 * A fixed value lets files written by persist still load through read after the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 3910283447027580083L;
	protected int[] predicates; 
	protected double[][] similarityMatrix;
	
	public SpecificPredicateSimilarity(){ }
	
	/**
	 * Keeps the given array itself, not a copy. If the build or a count throws, the trace is
	 * printed and the matrix stays null or partly filled. A label with no edges gives 0.0/0.0,
	 * which is NaN, in its off-diagonal cells.
	 */
	public SpecificPredicateSimilarity(int[] predicateLabels) {
		predicates = predicateLabels;
		Configuration conf = Configuration.loadConf();
		try {
			DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
			int len = predicates.length;
			similarityMatrix = new double[len][len];
			Set<IntegerEdge> oranginalEdges = graph.edgeSet();
			
			for(int i = 0; i < len; ++i) {
				int labelI = predicates[i];
				List<IntegerEdge> edgesOfLabelI = new ArrayList<IntegerEdge>();
				// Each label rescans the whole edge set, so the cost grows with the number of
				// labels times the number of edges.
				for(IntegerEdge edge:oranginalEdges) {
					if(edge.getEdge() == labelI) {
						edgesOfLabelI.add(edge);
					}
				}
				
				for(int j = 0; j < len; ++j) {
					if(i == j) {
						similarityMatrix[i][j] = 1;
					} else {
						int labelJ = predicates[j];
						int adjNumber = distance1Number(graph, edgesOfLabelI, labelJ);
						similarityMatrix[i][j] = adjNumber*1.0/edgesOfLabelI.size();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Direct-neighbour count like ProbilitiesTest.adjionNumber, but on the graph passed in.
	 */
	private int adjionNumber(DirectedMultigraph<Integer, IntegerEdge> graph, List<IntegerEdge> edgesListI, int edgeLabel) {
		int count = 0;
		out:
			for(IntegerEdge edge:edgesListI) {
				int source = edge.getSource();
				Set<IntegerEdge> sourceEdges = graph.edgesOf(source);
				for(IntegerEdge sourceEdge:sourceEdges) {
					if(sourceEdge.equals(edge)){
						continue;
					} else if(sourceEdge.getEdge() == edgeLabel) {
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
	 * Same search as ProbilitiesTest.distance1Number, but on the graph passed in. Each list edge
	 * counts once if some edge of the label lies at the far end of another edge at its source or,
	 * failing that, at its target.
	 */
	private int distance1Number(DirectedMultigraph<Integer, IntegerEdge> graph, List<IntegerEdge> edgesListI, int edgeLabel) {
		int count = 0;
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
					if(s1 == source1) {
						outerSource = t1;
					} else {
						outerSource = s1;
					}
					Set<IntegerEdge> sourceEdges1 = graph.edgesOf(outerSource);
					for(IntegerEdge source1Edge:sourceEdges1) {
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

	@Override
	public String toString() {
		String temp = "";
		for(double[] line:similarityMatrix) {
			temp += Arrays.toString(line) + "\n";
		}
		return "SpecificPredicateSimilarity [predicates="
				+ Arrays.toString(predicates) + "\n, similarityMatrix=" + temp + "]";
	}

	public void persist(String fileName) {
		try (FileOutputStream fout = new FileOutputStream(new File(fileName));
				ObjectOutputStream oout = new ObjectOutputStream(fout)) {
			oout.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file cannot be opened, read or cast to this class, because the
	 * exception is only printed.
	 */
	public static SpecificPredicateSimilarity read(String fileName) {
		SpecificPredicateSimilarity similarity = null;
		try (FileInputStream fin = new FileInputStream(fileName);
				ObjectInputStream oin = new ObjectInputStream(fin)) {
			similarity = (SpecificPredicateSimilarity) oin.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return similarity;
	}

	public int[] getPredicates() {
		return predicates;
	}

	public double[][] getSimilarityMatrix() {
		return similarityMatrix;
	}
	
	public static void main(String[] args) {
		SpecificPredicateSimilarity wwiiP = read("src/wwii.obj");
		double[][] partialSimilarityMatrix = wwiiP.similarityMatrix;
		for(int i = 0; i < partialSimilarityMatrix.length; ++i) {
			for(int j = 0; j < partialSimilarityMatrix.length;  ++j) {
				// Flags pairs where exactly one direction is zero; the harmonic mean below gives 0
				// for these.
				if((partialSimilarityMatrix[i][j] == 0 && partialSimilarityMatrix[j][i] != 0) || 
						partialSimilarityMatrix[j][i] == 0 && partialSimilarityMatrix[i][j] != 0) {
					System.out.println("Error");
				}
			}
		}
		
		// harmonic mean of both directions
		double[][] fullSimilarityMatrix = new double[partialSimilarityMatrix.length][partialSimilarityMatrix.length];
		for(int i = 0; i < fullSimilarityMatrix.length; ++i) {
			for(int j = 0; j < fullSimilarityMatrix.length; ++j) {
				// The zero branch matters when both directions are 0, which would otherwise give
				// 0/0. Example: 0.5 and 0.25 give 2*0.5*0.25/0.75 = 0.333, and a diagonal of 1 and
				// 1 stays 1.
				if(partialSimilarityMatrix[i][j] == 0) {
					fullSimilarityMatrix[i][j] = 0;
				} else {
					fullSimilarityMatrix[i][j] = (2*partialSimilarityMatrix[i][j] * partialSimilarityMatrix[j][i]) / (partialSimilarityMatrix[i][j] + partialSimilarityMatrix[j][i]);
				}
			}
		}
		
		for(double[] row:fullSimilarityMatrix) {
			for(double value:row) {
				// Each row prints as comma-separated values with a trailing comma, one row per
				// line.
				System.out.print(value + ",");
			}
			System.out.println();
		}
	}
}

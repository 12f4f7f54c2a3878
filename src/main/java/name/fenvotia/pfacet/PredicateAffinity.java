/*
 * Counts, over every vertex of the loaded graph, how often two distinct outgoing predicate ids
 * occur together. It then prints each matrix cell whose count is among the ten highest distinct
 * counts. Predicate ids must run from 1 to 659 and are stored at index id minus 1.
 */
package name.fenvotia.pfacet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;

import org.jgrapht.graph.DirectedMultigraph;

/**
 * Predicate Affinity 
 * 
 * 统计每个顶点的出边谓词两两共现的次数（只记录下三角），并输出次数最高的10种取值对应的谓词对
 */
public class PredicateAffinity {

	public static void main(String[] args) throws Exception
	{
		Configuration conf = Configuration.loadConf();
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.build(conf.getDirPath());
		
		int[][] coocurrenceCount = new int[659][659];
		Set<Integer> vertexSet = graph.vertexSet();
		int count = 0;
		for(Integer vertex : vertexSet)
		{
			count++;
			Set<IntegerEdge> outEdges = graph.outgoingEdgesOf(vertex);
			// Collecting ids in a set counts a predicate once per vertex, even when several
			// out-edges share it.
			Set<Integer> edgeIdSet = new HashSet<Integer>();
			for(IntegerEdge egde : outEdges)
			{
				edgeIdSet.add(egde.getEdge());
			}
			List<Integer> edgeIdList = new ArrayList<Integer>(edgeIdSet);
			Collections.sort(edgeIdList);
			int len = edgeIdList.size();
			// With the ids sorted, j < i puts the larger id in the row, so only the lower triangle
			// fills; out-predicates {3, 7, 9} add one to cells [6][2], [8][2] and [8][6].
			for(int i = 0; i < len; i++)
			{
				int outerEdgeId = edgeIdList.get(i);
				for(int j = 0; j < i; j++)
				{
					int innerEdgeId = edgeIdList.get(j);
					coocurrenceCount[outerEdgeId - 1][innerEdgeId - 1]++;
				}
			}
		}
		Set<Integer> coocurrenceSet = new HashSet<Integer>();
		for(int[] coocurrenceCountLine : coocurrenceCount)
		{
			for(int coocur : coocurrenceCountLine)
			{
				coocurrenceSet.add(coocur);
			}
		}
		
		List<Integer> coocurrenceList = new ArrayList<Integer>(coocurrenceSet);
		Collections.sort(coocurrenceList, new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {
				return o2 - o1;
			}
		});
		// Keeps the ten highest distinct counts, including zero if it ranks among them; fewer than
		// ten distinct counts makes subList throw.
		coocurrenceSet = new HashSet<Integer>(coocurrenceList.subList(0, 10));
		System.out.println(coocurrenceSet.size());
		for(int i = 0; i < 659; i++)
		{
			for(int j = 0; j < 659; j++)
			{
				if(coocurrenceSet.contains((coocurrenceCount[i][j])))
				{
					System.out.println((i+1) +" " +(j+1)+"  __"+(coocurrenceCount[i][j]));
				}
			}
		}
	}
}

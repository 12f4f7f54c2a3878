/*
 * Builds, for each predicate in the graph, the set of its source node ids and the set of its
 * target node ids, then writes them as URIs to a text file, one three-line block per predicate.
 * BitSets hold the ids, so each id is stored once and read back in ascending order.
 */
package name.fenvotia.evaluation;

import java.io.FileWriter;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DBAgent;

import org.jgrapht.graph.DirectedMultigraph;

public class PredicateDomainRangeStatastic {
	public static void main(String[] args) throws Exception {
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		
		// predicate -> {domain instances, range instances}
		Map<Integer, BitSet[]> predicateDomainRangeMap = new HashMap<>();
		for(IntegerEdge ie : graph.edgeSet()) {
			Integer predicate = ie.getEdge();
			
			// A missing entry gets two empty sets, which the put below then stores. Storing an
			// existing entry again replaces it with the same array.
			BitSet[] domainRanges = predicateDomainRangeMap.get(predicate);
			if(domainRanges == null) {
				domainRanges = new BitSet[2];
				domainRanges[0] = new BitSet();
				domainRanges[1] = new BitSet();
			}
			// Node ids are used directly as bit indexes, so they must be non-negative.
			domainRanges[0].set(ie.getSource());
			domainRanges[1].set(ie.getTarget());
			predicateDomainRangeMap.put(predicate, domainRanges);
		}
		
		DBAgent dbAgent = DBAgent.getInstance();
		FileWriter fw = new FileWriter("src/predicateDomainRangeInstances.txt");
		StringBuffer sb = new StringBuffer();
		// Blocks come out in HashMap iteration order, not sorted by predicate.
		for(Map.Entry<Integer, BitSet[]> entry : predicateDomainRangeMap.entrySet()) {
			BitSet[] domainRanges = entry.getValue();
			sb.append("predicate:");
			sb.append(dbAgent.getUri(entry.getKey()));
			sb.append("\n");
			sb.append("domain:");
			sb.append(paraphaseIDs(domainRanges[0], dbAgent));
			sb.append("\n");
			sb.append("range:");
			sb.append(paraphaseIDs(domainRanges[1], dbAgent));
			sb.append("\n");
			
			// Each block is written and flushed on its own, and the buffer is then replaced so
			// blocks do not pile up.
			fw.write(sb.toString());
			fw.flush();
			
			sb = new StringBuffer();
		}
		fw.close();
	}
	
	/**
	 * Turns every set bit into its URI, lowest id first, with each followed by a comma. Bits {3,
	 * 7} give "uri(3),uri(7)," and an empty set gives an empty string.
	 */
	public static String paraphaseIDs(BitSet bs, DBAgent dbAgent) {
		StringBuffer sb = new StringBuffer();
		for (int i = bs.nextSetBit(0); i >= 0; i = bs.nextSetBit(i+1)) {
			sb.append(dbAgent.getUri(i));
			sb.append(',');
		}
		return sb.toString();
	}
}

/*
 * Measures pattern distance as one minus the Jaccard similarity of the non-relation, non-query ids
 * in two canonical codes. getIDSet filters each code, and JaccardSimilarity divides the
 * intersection size by the union size. A BitSet variant and a timing main apply the same formula
 * to fixed data.
 */
package name.fenvotia.mps;

import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.RelationChecker;

public class JaccardPatternDistance implements PatternDistance {
	private RelationChecker relationChecker = Configuration.getInstance().getRelationChecker();
	//jaccard 距离：1 - jaccard similarity
	@Override
	public double getDistance( List<Integer> queryEntities, List<Integer> codesIn1, List<Integer> codesIn2){
		Set<Integer> idSet1 = getIDSet(queryEntities, codesIn1);
		Set<Integer> idSet2 = getIDSet(queryEntities, codesIn2);
		return 1.0 - JaccardSimilarity(idSet1, idSet2);
	}
	
	/**
	 * Drops $ markers, query entities and ids the RelationChecker marks as relations; repeated ids
	 * collapse in the set.
	 */
	private Set<Integer> getIDSet( List<Integer> queryEntities, List<Integer> codes ){
		Set<Integer> result = new HashSet<Integer>();
		for(Integer i : codes ){
			if(i.equals(AssociationNode.$) 
					|| queryEntities.contains(i) 
					|| relationChecker.isIdRelation(i.intValue())
					){
				continue;	
			}else{
				//略去所有关系和query中的entity
				result.add(i);
			}
		}
		return result;
	}
			
	//jaccard similarity[0.0 , 1.0]  越大越相似
	public static double JaccardSimilarity(Set a, Set b){
		// The union is built in a copy, but retainAll shrinks the caller's set a to the
		// intersection; getDistance passes sets built just for this call. Two empty sets give
		// 0.0/0, which is NaN.
		Set aCopy = new HashSet(a);
		aCopy.addAll(b);
		a.retainAll(b);
		return a.size() * 1.0 / aCopy.size();
	}
	
	//jaccard similarity（BitSet）
	public static double JaccardSimilarityForBitSet(BitSet a, BitSet b){
			BitSet aCopy = (BitSet) a.clone();
			aCopy.or(b);
			BitSet bCopy = (BitSet) b.clone();
			bCopy.and(a);
			// For {1..9} and {0..8} the intersection has 8 bits and the union 10, giving 0.8,
			// which main prints.
			return bCopy.cardinality() * 1.0 / aCopy.cardinality();
	}
	
	public static void main(String[] args){
		Set<Integer> a = new HashSet<Integer>();
		Set<Integer> b = new HashSet<Integer>();
		a.add(1);
		a.add(2);
		a.add(3);
		a.add(4);
		a.add(5);
		a.add(6);
		a.add(7);
		a.add(8);
		a.add(9);
		b.add(1);
		b.add(2);
		b.add(3);
		b.add(4);
		b.add(5);
		b.add(6);
		b.add(7);
		b.add(8);
		b.add(0);
		BitSet ba = new BitSet();
		BitSet bb = new BitSet();
		ba.set(1);
		ba.set(2);
		ba.set(3);
		ba.set(4);
		ba.set(5);
		ba.set(6);
		ba.set(7);
		ba.set(8);
		ba.set(9);
		bb.set(1);
		bb.set(2);
		bb.set(3);
		bb.set(4);
		bb.set(5);
		bb.set(6);
		bb.set(7);
		bb.set(8);
		bb.set(0);
		System.out.println(JaccardSimilarityForBitSet(ba,bb));
		long start = System.currentTimeMillis();
		for(int i = 0; i < 100000000; i++){
			JaccardSimilarityForBitSet(ba,bb);
		}
		long end = System.currentTimeMillis();
		System.out.println(end -start + "ms");
		System.out.println(JaccardSimilarityForBitSet(ba,bb));
		System.out.println(JaccardSimilarity(a,b));
	}
	
}

/*
 * Builds three hand-made groups of association trees, each paired with a key pattern whose middle
 * node is a type id (T1 or T2) in place of an instance. It runs the multi-pattern selector over
 * them with an A* pattern distance. A nested class supplies fixed type distances, so the result
 * depends only on the data written here. Each selected pair is printed.
 */
package name.fenvotia.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.beans.PairBean;
import name.fenvotia.mps.AStarPatternDistance;
import name.fenvotia.mps.ClazzDistances;
import name.fenvotia.mps.MultiPatternSelector;

public class MultiPatternSelectorTester {
	
	/**
	 * A, B and C are the query entities passed to the selector; i1 to i6 are the middle instances
	 * in the trees.
	 */
	public static final Integer A = 1001 ;public static final Integer B = 1002 ;public static final Integer C = 1003 ;
	public static final Integer T1 = 5357101;
	public static final Integer T2 = 5357102;
	public static final Integer i1 = 2001 ;
	public static final Integer i2 = 2002 ;
	public static final Integer i3 = 2003 ;
	public static final Integer i4 = 2004 ;
	public static final Integer i5 = 2005 ;
	public static final Integer i6 = 2006 ;
	/**
	 * In every code array, e comes before each node id except the first, and $ uses
	 * Integer.MIN_VALUE; each array holds as many $ entries as node ids, e.g. four of each in
	 * tree1 and five in tree5.
	 */
	public static final Integer e = 100  ;
	public static final Integer $ = Integer.MIN_VALUE  ;
	
	public static void main(String[] args){
		Integer[] tree1 = new Integer[]{A,e,i1,e,B,$,e,C,$,$,$};
		Integer[] tree2 = new Integer[]{A,e,i2,e,B,$,e,C,$,$,$};
		Integer[] tree3 = new Integer[]{A,e,i3,e,B,$,e,C,$,$,$};
		// tree4 repeats tree3, so values1 holds a duplicate tree.
		Integer[] tree4 = new Integer[]{A,e,i3,e,B,$,e,C,$,$,$};
		Integer[] tree5 = new Integer[]{A,e,i1,e,B,$,e,i2,e,C,$,$,$,$};
		Integer[] tree6 = new Integer[]{A,e,i2,e,B,$,e,i5,e,C,$,$,$,$};
		Integer[] tree7 = new Integer[]{A,e,i1,e,B,$,e,i6,e,C,$,$,$,$};
		Integer[] tree8 = new Integer[]{A,e,i5,e,B,$,e,C,$,$,$};
		Integer[] tree9 = new Integer[]{A,e,i6,e,B,$,e,C,$,$,$};
		Integer[] key1 = new Integer[]{A,e,T1,e,B,$,e,C,$,$,$};
		Integer[] key2 = new Integer[]{A,e,T1,e,B,$,e,T2,e,C,$,$,$,$};
		Integer[] key3 = new Integer[]{A,e,T2,e,B,$,e,C,$,$,$};
		List<AssociationTree> values1 = new ArrayList<AssociationTree>();
		values1.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree1)));
		values1.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree2)));
		values1.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree3)));
		values1.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree4)));
		List<AssociationTree> values2 = new ArrayList<AssociationTree>();
		values2.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree5)));
		values2.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree6)));
		values2.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree7)));
		List<AssociationTree> values3 = new ArrayList<AssociationTree>();
		// tree2 is reused here, so the same instance tree appears under both key1 and key3.
		values3.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree2)));
		values3.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree8)));
		values3.add(AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(tree9)));
		
		List<PairBean> inputPairBeans = new ArrayList<PairBean>();
		List<Integer> listKey1 = Arrays.asList(key1);
		List<Integer> listKey2 = Arrays.asList(key2);
		List<Integer> listKey3 = Arrays.asList(key3);
		inputPairBeans.add(new PairBean(listKey1, values1));
		inputPairBeans.add(new PairBean(listKey2, values2));
		inputPairBeans.add(new PairBean(listKey3, values3));
		
		List<Integer> qes = new ArrayList<Integer>();
		qes.add(A);qes.add(B);qes.add(C);
		
		AStarPatternDistance aStarPatternDistance = new AStarPatternDistance();
		aStarPatternDistance.setClassDis(new TestClazzDistance());
		// The distance is set on a static field, so it stays in effect for every later selector
		// call in this JVM.
		MultiPatternSelector.distanceCaculator = aStarPatternDistance;
		List<PairBean> result = MultiPatternSelector.selectByConstraint(qes, inputPairBeans, 5, 9, 1.0);
		
		for(PairBean pb : result){
			System.out.println(pb.toString());
		}
	}
	
	public static class TestClazzDistance extends ClazzDistances{
		@Override
		public double getDistance(int clazzId1, int clazzId2){
			if(clazzId1 == T1 && clazzId2 == T2){
				return 0.8;
			}else if(clazzId1 == T2 && clazzId2 == T1){
				return 0.8;
			}else if(clazzId1 == clazzId2){
				return 0;
			}else{
				return 1.0;
			}
		}
	}
}

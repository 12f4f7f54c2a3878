/*
 * Picks up to K patterns from a scored list so that no two picked patterns are closer than a
 * threshold. selectByConstraint first compares every pair with distanceCaculator and records each
 * conflict in both patterns' bitSets. It then rates each pattern by frequency divided by its
 * conflict count plus one. Finally it takes patterns in PairBean.cmp order, skipping any that
 * conflict with one already taken. selectByConstraintIgnoreOverlop skips the distance step and
 * keeps the K patterns with the largest value lists.
 */
package name.fenvotia.mps;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.beans.PairBean;

public class MultiPatternSelector {
	public static PatternDistance distanceCaculator = new AStarPatternDistance();
	private static Comparator<PairBean> pairBeanComparator = new Comparator<PairBean>() {
		@Override
		public int compare(PairBean o1, PairBean o2) {
			//注意！降序排列
			return o2.getValue().size() - o1.getValue().size();
		}
	};
	/**
	 *  BitSet Nx(N-1)/2
	 */
	//先把patternSet中的代号BitSet求出,
		//有冲突代号值为1
	//inputPatternList中每个PairBean的key为List<Integer> 类型的canonicalcode
	public static List<PairBean> selectByConstraint(List<Integer> queryEntities, List<PairBean> inputPatternList, 
			int K, int totalRelationNumber, double overlopThreshold){
		System.out.println("overlopThreshold:" + overlopThreshold);
		long gedStart = System.currentTimeMillis();
		//一个用于统计计算量的counter
		int caculateRoundCounter = 0;
		int len = inputPatternList.size();
		for(int i = 0; i < len; i++){
			PairBean outer = inputPatternList.get(i);
			outer.bitSet = new BitSet();
			// Only j < i is visited, so each pair is measured once. Setting bit i on pattern j
			// relies on j's bitSet having been created in an earlier outer round.
			for(int j = 0; j < i; j++){
				if(i != j){//避免pattern与自身的计算
					caculateRoundCounter ++;
					double ged = distanceCaculator.getDistance(queryEntities,  
							inputPatternList.get(i).getKey(), inputPatternList.get(j).getKey());
					if(ged < overlopThreshold){
						outer.bitSet.set(j);
						inputPatternList.get(j).bitSet.set(i);
					}
				}
			}
		}
		long gedEnd = System.currentTimeMillis();
		System.out.println("Runing time of GED Caculate:" + (gedEnd - gedStart)  +"ms in" + caculateRoundCounter + " round" 
				);
		
		for(PairBean pb : inputPatternList){
			double freq = pb.getValue().size() * 1.0 / totalRelationNumber;
			double inf = 1.0;
			// With 20 matches out of 100 relations and 3 conflicts, the priority is 0.2 / 4 =
			// 0.05.
			pb.priority = freq * inf / (pb.bitSet.cardinality() + 1);
		}
		
		//拷贝一份inputPatternList后排序
		List<PairBean> inputPatternListCopy = new ArrayList<PairBean>(inputPatternList);
		Collections.sort(inputPatternListCopy, PairBean.cmp);
		BitSet selectedBeansConflicts = new BitSet();
		List<PairBean> result = new ArrayList<PairBean>();
		len = inputPatternListCopy.size();
		for(int i = 0 ; i < len && result.size() < K; i++){
			PairBean pb =  inputPatternListCopy.get(i);
			// selectedBeansConflicts holds the original indices of chosen patterns, and pb.bitSet
			// holds the indices pb conflicts with, so any overlap rejects pb.
			if(! pb.bitSet.intersects(selectedBeansConflicts)){
				//inputPatternListCopy已排序
				result.add(pb);
				//bitSet中的位置是pb在inputPatternList中的下标
				int originalIndex = 0;
				while(inputPatternList.get(originalIndex) != pb){
					originalIndex ++;
				}
				selectedBeansConflicts.set(originalIndex);
			}
		}		
		return result;
	}

	//忽略重复的选出K个，PairBean优先级由大小决定
	public static List<PairBean> selectByConstraintIgnoreOverlop(List<PairBean> inputPatternList, int K){
		List<PairBean> inputPatternListCopy = new ArrayList<PairBean>(inputPatternList);
		Collections.sort(inputPatternListCopy, pairBeanComparator);
		int finalSize = inputPatternListCopy.size() > K ? K : inputPatternListCopy.size();
		List<PairBean> result = new ArrayList<PairBean>(finalSize);
		for(int i = 0; i < finalSize; i++){
			result.add(inputPatternListCopy.get(i));
		}
		return result;
	}
}

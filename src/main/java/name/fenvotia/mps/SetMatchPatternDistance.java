package name.fenvotia.mps;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.RelationChecker;

/**
 * Distance is the mean of a class part and a relation part, each one minus a set-match similarity.
 */
public class SetMatchPatternDistance implements PatternDistance 
{
	/**
	 * 距离函数
	 */
	private ClazzDistances clazzDistances;
	
	/**
	 * Read from the Configuration singleton when each instance is created.
	 */
	private  RelationChecker relationChecker = Configuration.getInstance().getRelationChecker();
	
	@Override
	public double getDistance(List<Integer> queryEntities, List<Integer> codesIn1, List<Integer> codesIn2)
	{
		double clazzDistance = 1- HMeanAVGSM(getClazzIDList(queryEntities, codesIn1), getClazzIDList(queryEntities, codesIn2));
		double relationDistance = 1- HMeanAVGSM(getRelationIDList(queryEntities, codesIn1), getRelationIDList(queryEntities, codesIn2));
		
		return (clazzDistance + relationDistance)/2;
		
	}
	
	public SetMatchPatternDistance(ClazzDistances clazzDistances)
	{
		this.clazzDistances = clazzDistances;
	}
	
	/**
	 * Keeps codes that are neither the $ placeholder, a query entity, nor a relation; order and
	 * duplicates stay.
	 */
	private List<Integer> getClazzIDList(List<Integer> queryEntities, List<Integer> patternCodes)
	{
		List<Integer> result = new ArrayList<Integer>();
		
		for(Integer i : patternCodes)
		{
			if(i.equals(AssociationNode.$))
			{
				continue;
			}else if(queryEntities.contains(i))
			{
				continue;
			}else if(relationChecker.isIdRelation(i))
			{
				continue;
			}
			result.add(i);
		}
		return result;
	}
	
	/**
	 * Keeps only relation codes, with their order and duplicates.
	 */
	private List<Integer> getRelationIDList(List<Integer> queryEntities, List<Integer> patternCodes)
	{
		List<Integer> result = new ArrayList<Integer>();
		
		for(Integer i : patternCodes)
		{
			if(relationChecker.isIdRelation(i))
			{
				result.add(i);
			}
		}
		return result;
	}
	
	/**
	 * 因为它是一个pattern，pattern中的边的label等是无法修改的，也就是没有替代等操作
	 * 所以这里的相似度计算就是根据pattern中的值进行计算
	 * 
	 * @param L1
	 * @param indexI
	 * @param L2
	 * @param indexJ
	 * @return
	 */
	private double SM(List<Integer> L1, int indexI, List<Integer> L2, int indexJ)
	{
		double minSize = Math.min(L1.size(), L2.size());
		// Equal codes are 0 apart and codes unknown to the class distances (-1) are 1 apart.
		// Example: sizes 3 and 5 with class distance 1 give (3-1)/3 ≈ 0.67; a distance of 3 or
		// more clamps to 0.
		double distance = L1.get(indexI).equals(L2.get(indexJ)) ? 0 : clazzDistances.getDistance(L1.get(indexI), L2.get(indexJ));
		double c = (minSize - (distance < 0 ? 1 : distance))/minSize;
		 
		return Math.max(0, c);
	}
	
	/**
	 * pattern 已经唯一化，所以不需要re-map
	 * 
	 * @param i
	 * @param Li
	 * @param Lj
	 * @return
	 */
	private double maxSM(int i, List<Integer> Li, List<Integer> Lj)
	{
		// The result is never below Double.MIN_VALUE, the smallest positive double, rather than
		// zero.
		double maxSM = Double.MIN_VALUE;
		int len = Lj.size();
		
		for(int j = 0; j < len; j++)
		{
			double smLiLj = SM(Li, i, Lj, j);
			maxSM = maxSM > smLiLj ? maxSM : smLiLj;
		}
		
		return maxSM;
	}
	
	/**
	 * L1 and L2 olny contains integer codes, it's a integer when merged for go on nested operation
	 * 
	 * @param L1
	 * @param L2
	 * @return
	 */
	private double AVGSM(List<Integer> L1, List<Integer> L2)
	{
		double sum = 0;
		int len= L1.size();

		for(int i = 0; i < len; i++)
		{
			sum += maxSM(i, L1, L2);
		}
		
		// An empty L1 matches an empty L2 fully and a non-empty one not at all.
		if(len == 0) return L2.isEmpty() ? 1 : 0;
		return sum/L1.size();
	}
	
	private double HMeanAVGSM(List<Integer> L1, List<Integer> L2)
	{
		// The harmonic mean of both directions, 2/(1/a + 1/b); for example, a = b = 0.8 gives 0.8.
		return 2/(1/AVGSM(L1,L2) + 1/AVGSM(L2,L1));
	}
}

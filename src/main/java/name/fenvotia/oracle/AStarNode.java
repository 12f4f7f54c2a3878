/*
 * Plain record of an id, a score, a query-entity index and the current query-entity list, with a
 * comparator for ordering.
 */
package name.fenvotia.oracle;

import java.util.ArrayList;
import java.util.Comparator;

public class AStarNode {
	public int id;
	public double score;
	public int qeIndex;
	public ArrayList<Integer> currentQEs;
	public AStarNode()
	{
		
	}
	
	public AStarNode(int id, double score, int qeIndex, ArrayList<Integer> currentQEs)
	{
		this.id = id;
		this.score = score;
		this.qeIndex = qeIndex;
		this.currentQEs = currentQEs;
	}
	
	/**
	 * Shallow copy: both nodes share one currentQEs list.
	 */
	public AStarNode clone()
	{
		return new AStarNode(this.id, this.score, this.qeIndex,this.currentQEs);
	}
	
	/**
	 * Sorts higher scores first and breaks ties by the smaller id.
	 */
	public static Comparator<AStarNode> cmp = new Comparator<AStarNode>() {
		public int compare(AStarNode n1,AStarNode n2) {
			if(n1.score>n2.score) {
				return -1;
			}
			else if(n1.score<n2.score) {
				return 1;
			}
			else {
				if(n1.id<n2.id)
				{
					return -1;
				}
				else if(n1.id>n2.id)
				{
					return 1;
				}
				return 0;
			}
		}
	};
}

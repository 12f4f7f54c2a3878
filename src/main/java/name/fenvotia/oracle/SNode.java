/*
 * Node with a score, whose constructors pass id, relation and father to Node and whose comparator
 * ranks by score.
 */
package name.fenvotia.oracle;

import java.util.Comparator;

public class SNode extends Node {

	public double score;
	
	public SNode() {
		
	}
	
	public SNode(int id, double score) {
		super(id);
		this.score = score;
	}
	
	public SNode(int id,Node father,double score) {
		super(id,father);
		this.score = score;
	}
	
	public SNode(int id,int relate,Node father,double score) {
		super(id,relate,father);
		this.score = score;
	}

	public SNode(Node node,double score) {
		super(node.id,node.relation,node.father);
		this.score = score;
	}
	/**
	 * The copy shares the father and the same sons reference rather than copying them.
	 */
	public SNode clone() {
		SNode n = new SNode(this.id,this.relation,this.father,this.score);
		n.sons = this.sons;
		return n;
	}
	
	/**
	 * Higher score comes first; equal scores fall back to the smaller id, so only equal score and
	 * id give 0.
	 */
	public static Comparator<SNode> cmp = new Comparator<SNode>() {
		public int compare(SNode n1,SNode n2) {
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

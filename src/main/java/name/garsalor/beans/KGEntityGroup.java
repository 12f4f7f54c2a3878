package name.garsalor.beans;

/**
 * data structure for storing entity groups information
 * 
 */
public class KGEntityGroup {
	public int[] entities;
	public double sumSalience;
	
	public KGEntityGroup(){}
	
	public KGEntityGroup(int[] entities, double sumSalience) {
		// Keeps the caller's array itself, so later changes to it show here.
		this.entities = entities;
		this.sumSalience = sumSalience;
	}
}

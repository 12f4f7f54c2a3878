package name.garsalor.beans;

/**
 * data structure for storing knowledge graph entity information
 * 
 */
public class KGEntity {
	public int id;
	public double centrality;
	
	/**
	 * Leaves id at 0 and centrality at 0.0 until the public fields are set.
	 */
	public KGEntity(){}
	
	public KGEntity(int id, double centrality) {
		this.id = id;
		this.centrality = centrality;
	}
}

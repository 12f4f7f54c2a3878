/*
 * Holds one record of an entity query and its relaxation: the query ids and their count, a
 * strategy label, a diameter, three timings, and the associated entities with their count. Fields
 * are public and are set either directly or through the all-argument constructor, and clone copies
 * each field into a new instance.
 */
package name.garsalor.beans;

/**
 * data structure for storing entity query and relaxation information
 *
 */
public class QueryRelaxBean {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public int diameter;
	public long runningTime;
	public long preSearchTime;
	public long searchCertifyTime;
	public int associateEntityNumber;
	public String associateEntityIDs;
	
	public QueryRelaxBean() {
	}
	
	/**
	 * Arguments follow the field declaration order, so a call with two swapped long timings still
	 * compiles but stores them in the wrong fields.
	 */
	public QueryRelaxBean(String queryEntityIDs, String relaxStrategy,
			int queryEntityNumber, int diameter, long runningTime, long preSearchTime,
			long searchCertifyTime, int associateEntityNumber, String associateEntityIDs) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.diameter = diameter;
		this.runningTime = runningTime;
		this.preSearchTime = preSearchTime;
		this.searchCertifyTime = searchCertifyTime;
		this.associateEntityNumber = associateEntityNumber;
		this.associateEntityIDs = associateEntityIDs;
	}
	
	/**
	 * String fields are copied by reference, so the copy and the original share the same string
	 * objects.
	 */
	public QueryRelaxBean clone() {
		QueryRelaxBean rel = new QueryRelaxBean();
		rel.queryEntityIDs = this.queryEntityIDs;
		rel.relaxStrategy = this.relaxStrategy;
		rel.queryEntityNumber = this.queryEntityNumber;
		rel.diameter = this.diameter;
		rel.runningTime = this.runningTime;
		rel.preSearchTime = this.preSearchTime;
		rel.searchCertifyTime = this.searchCertifyTime;
		rel.associateEntityNumber = this.associateEntityNumber;
		rel.associateEntityIDs = this.associateEntityIDs;
		return rel;
	}
	
}

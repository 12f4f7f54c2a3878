/*
 * Holds a query-run record in public mutable fields: the query IDs and count, the strategy label,
 * the diameter, one running time, and the associated entity count and IDs. clone copies every
 * field into a new instance.
 */
package name.fenvotia.beans;

public class QueryRelBean2 {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public int diameter;
	public long runningTime;
	public int associateEntityNumber;
	public String associateEntityIDs;
	
	public QueryRelBean2() {}
	
	public QueryRelBean2(String queryEntityIDs, String relaxStrategy,
			int queryEntityNumber, int diameter, long runningTime,
			int associateEntityNumber, String associationEntityIDs) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.diameter = diameter;
		this.runningTime = runningTime;
		this.associateEntityNumber = associateEntityNumber;
		// The parameter associationEntityIDs is stored in the field associateEntityIDs.
		this.associateEntityIDs = associationEntityIDs;
	}
	
	/**
	 * Uses the no-arg constructor instead of Object.clone, so no Cloneable is needed; the String
	 * fields are shared.
	 */
	@Override
	public QueryRelBean2 clone() {
		QueryRelBean2 rel = new QueryRelBean2();
		rel.queryEntityIDs = queryEntityIDs;
		rel.relaxStrategy = relaxStrategy;
		rel.queryEntityNumber = queryEntityNumber;
		rel.diameter = diameter;
		rel.runningTime = runningTime;
		rel.associateEntityNumber = associateEntityNumber;
		rel.associateEntityIDs = associateEntityIDs;
		return rel;
	}
}

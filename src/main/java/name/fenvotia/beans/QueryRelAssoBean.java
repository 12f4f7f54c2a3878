/*
 * Holds one record of a query run in public mutable fields: the query entity IDs and their count,
 * a relax strategy label, a diameter, three timings, and the associated entity IDs and their
 * count. Fields are set one by one after the no-arg constructor or all at once through the full
 * constructor, and clone copies every field into a new instance.
 */
package name.fenvotia.beans;

public class QueryRelAssoBean {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public int diameter;
	
	public long relaxTime;
	public long associateTime;
	public long runningTime;
	
	public int associateEntityNumber;
	public String associateEntityIDs;
	
	public QueryRelAssoBean() {}
	
	public QueryRelAssoBean(String queryEntityIDs, String relaxStrategy,
			int queryEntityNumber, int diameter, long relaxTime,
			long associateTime, long runningTime,
			int associateEntityNumber, String associationEntityIDs) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.diameter = diameter;
		this.relaxTime = relaxTime;
		this.associateTime = associateTime;
		this.runningTime = runningTime;
		this.associateEntityNumber = associateEntityNumber;
		// The parameter associationEntityIDs fills the field associateEntityIDs.
		this.associateEntityIDs = associationEntityIDs;
	}
	
	/**
	 * Builds the copy through the no-arg constructor, not Object.clone, so Cloneable is not
	 * needed; the copy shares the String references, and String is immutable.
	 */
	@Override
	public QueryRelAssoBean clone() {
		QueryRelAssoBean rel = new QueryRelAssoBean();
		rel.queryEntityIDs = queryEntityIDs;
		rel.relaxStrategy = relaxStrategy;
		rel.queryEntityNumber = queryEntityNumber;
		rel.diameter = diameter;
		rel.relaxTime = relaxTime;
		rel.associateTime = associateTime;
		rel.runningTime = runningTime;
		rel.associateEntityNumber = associateEntityNumber;
		rel.associateEntityIDs = associateEntityIDs;
		return rel;
	}
}

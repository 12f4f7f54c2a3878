/*
 * Holds a smaller query-run record in public mutable fields, with one running time and the
 * associated entity IDs but no associated count. It is filled by the constructor or field by
 * field, and clone copies it.
 */
package name.fenvotia.beans;

public class QueryRelBean {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public int diameter;
	public long runningTime;
	public String associateEntityIDs;
	
	public QueryRelBean() {}
	
	public QueryRelBean(String queryEntityIDs, String relaxStrategy, int queryEntityNumber, int diameter, long runningTime, String associationEntityIDs) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.diameter = diameter;
		this.runningTime = runningTime;
		this.associateEntityIDs = associationEntityIDs;
	}
	
	/**
	 * Copies all six fields into an instance made by the no-arg constructor; the Strings are
	 * shared, not duplicated.
	 */
	@Override
	public QueryRelBean clone() {
		QueryRelBean rel = new QueryRelBean();
		rel.queryEntityIDs = queryEntityIDs;
		rel.relaxStrategy = relaxStrategy;
		rel.queryEntityNumber = queryEntityNumber;
		rel.diameter = diameter;
		rel.runningTime = runningTime;
		rel.associateEntityIDs = associateEntityIDs;
		return rel;
	}
}

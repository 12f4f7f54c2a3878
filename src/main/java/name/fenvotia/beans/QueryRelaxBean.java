/*
 * Holds the same public query-run fields as QueryRelBean2, plus an oracle count and an oracle
 * time. The values come from the nine-argument constructor or are set field by field, and clone
 * copies all nine fields.
 */
package name.fenvotia.beans;

public class QueryRelaxBean {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public int diameter;
	public long runningTime;
	public int associateEntityNumber;
	public String associateEntityIDs;
	
	/**
	 * These two fields are the only ones this class adds to QueryRelBean2's set; the last two
	 * constructor arguments fill them.
	 */
	public int oracleDistCount;
	public long oracleDistTime;
	
	public QueryRelaxBean() {}
	
	public QueryRelaxBean(String queryEntityIDs, String relaxStrategy,
			int queryEntityNumber, int diameter, long runningTime,
			int associateEntityNumber, String associationEntityIDs,
			int oracleDistCount, long oracleDistTime) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.diameter = diameter;
		this.runningTime = runningTime;
		this.associateEntityNumber = associateEntityNumber;
		this.associateEntityIDs = associationEntityIDs;
		this.oracleDistCount = oracleDistCount;
		this.oracleDistTime = oracleDistTime;
	}
	
	/**
	 * Builds the copy through the no-arg constructor, so no Cloneable is needed; all nine fields
	 * are copied and the Strings are shared.
	 */
	@Override
	public QueryRelaxBean clone() {
		QueryRelaxBean rel = new QueryRelaxBean();
		rel.queryEntityIDs = queryEntityIDs;
		rel.relaxStrategy = relaxStrategy;
		rel.queryEntityNumber = queryEntityNumber;
		rel.diameter = diameter;
		rel.runningTime = runningTime;
		rel.associateEntityNumber = associateEntityNumber;
		rel.associateEntityIDs = associateEntityIDs;
		rel.oracleDistCount = oracleDistCount;
		rel.oracleDistTime = oracleDistTime;
		return rel;
	}
}

/*
 * Carries the same query and relaxation record as QueryRelaxBean, plus two doubles, sumSalience
 * and resultSalience, and names its second-search timing searchCertTime instead of
 * searchCertifyTime. Values arrive through the eleven-argument constructor or by direct field
 * writes, and clone builds a new instance that copies all eleven fields.
 */
package name.garsalor.beans;

public class WeightQueryRelBean {
	public String queryEntityIDs;
	public String relaxStrategy;
	public int queryEntityNumber;
	public double sumSalience;
	public int diameter;
	public long runningTime;
	public long preSearchTime;
	public long searchCertTime;
	public int associateEntityNumber;
	public String associateEntityIDs;
	public double resultSalience;
	
	public WeightQueryRelBean() {
	}
	
	/**
	 * Arguments follow the field declaration order, so sumSalience sits between queryEntityNumber
	 * and diameter and resultSalience comes last.
	 */
	public WeightQueryRelBean(String queryEntityIDs, String relaxStrategy,
			int queryEntityNumber, double sumSalience, int diameter, long runningTime, long preSearchTime,
			long searchCertTime, int associateEntityNumber, String associateEntityIDs, double resultSalience) {
		this.queryEntityIDs = queryEntityIDs;
		this.relaxStrategy = relaxStrategy;
		this.queryEntityNumber = queryEntityNumber;
		this.sumSalience = sumSalience;
		this.diameter = diameter;
		this.runningTime = runningTime;
		this.preSearchTime = preSearchTime;
		this.searchCertTime = searchCertTime;
		this.associateEntityNumber = associateEntityNumber;
		this.associateEntityIDs = associateEntityIDs;
		this.resultSalience = resultSalience;
	}
	
	/**
	 * String fields share references with the original, while numeric fields are copied by value.
	 */
	public WeightQueryRelBean clone() {
		WeightQueryRelBean rel = new WeightQueryRelBean();
		rel.queryEntityIDs = this.queryEntityIDs;
		rel.relaxStrategy = this.relaxStrategy;
		rel.queryEntityNumber = this.queryEntityNumber;
		rel.sumSalience = this.sumSalience;
		rel.diameter = this.diameter;
		rel.runningTime = this.runningTime;
		rel.preSearchTime = this.preSearchTime;
		rel.searchCertTime = this.searchCertTime;
		rel.associateEntityNumber = this.associateEntityNumber;
		rel.associateEntityIDs = this.associateEntityIDs;
		rel.resultSalience = this.resultSalience;
		return rel;
	}
}

/*
 * Keeps one finder run's settings, counts and timings in public mutable fields that callers fill
 * in directly; clone gives a field-by-field copy of the bean, and toString prints every field on
 * one line.
 */
package name.fenvotia.beans;

import name.fenvotia.alg.PruningStrategy;

/**
 * What one run of a finder did: counts, ids and times in milliseconds.
 */
public class AlgLoggerBean implements Cloneable {

	public PruningStrategy runingStrategy;
	public int delta;
	public int queryEntityNumber;
	/** "id,id," */
	public String queryEntityIDs = "";
	public int validAssociationNumber;
	public int edgeNumber;
	/** semi-path count per query entity, "n,n," */
	public String queryPathesNumber = "";
	/** number of oracle calls */
	public int oracleQueryTime;
	public int checkAsotionCount;
	public long runingTime;
	public long oracleDistTime;
	public long checkAsotionTime;
	public long semipathCombinationTime;
	public long findCommonIdTime;
	public long combineTreeTime;
	public long checkingTime;
	public long constructTime;
	public long subgroupCountingTime;
	public long frequenceCheckingTime;
	public long partitionMiningTime;
	public boolean surpassLimit;

	@Override
	public AlgLoggerBean clone() {
		try {
			// Object.clone copies each field as is, so the copy shares the String and enum values,
			// which are immutable; it cannot throw here because the class implements Cloneable.
			return (AlgLoggerBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// Lists the fields in declaration order; a new field shows up here only if added by hand.
		return "AlgLoggerBean [runingStrategy=" + runingStrategy + ", delta=" + delta + ", queryEntityNumber="
				+ queryEntityNumber + ", queryEntityIDs=" + queryEntityIDs + ", validAssociationNumber="
				+ validAssociationNumber + ", edgeNumber=" + edgeNumber + ", queryPathesNumber=" + queryPathesNumber
				+ ", oracleQueryTime=" + oracleQueryTime + ", checkAsotionCount=" + checkAsotionCount
				+ ", runingTime=" + runingTime + ", oracleDistTime=" + oracleDistTime + ", checkAsotionTime="
				+ checkAsotionTime + ", semipathCombinationTime=" + semipathCombinationTime + ", findCommonIdTime="
				+ findCommonIdTime + ", combineTreeTime=" + combineTreeTime + ", checkingTime=" + checkingTime
				+ ", constructTime=" + constructTime + ", subgroupCountingTime=" + subgroupCountingTime
				+ ", frequenceCheckingTime=" + frequenceCheckingTime + ", partitionMiningTime="
				+ partitionMiningTime + ", surpassLimit=" + surpassLimit + "]";
	}
}

/*
 * Flat record of one experiment that merges three AlgLoggerBean results, labelled np, pp and fp,
 * into prefixed fields for output. The shared query settings come from np alone. Each run adds its
 * edge count and path-count string, and pp and fp also add their oracle query time. toString lists
 * every field in one line.
 */
package name.fenvotia.beans;

public class ExperimentPersistBean {
	public int delta;
	public int queryEntityNumber;
	public String queryEntityIDs;
	public int validAssociationNumber;
	public int np_edgeNumber;
	public String np_queryPathesNumber;

	public int pp_edgeNumber;
	public String pp_queryPathesNUmber;
	public int pp_oracleQueryTime;

	public int fp_edgeNumber;
	public String fp_queryPathesNUmber;
	public int fp_oracleQueryTime;

	/**
	 * String fields start empty rather than null, so a default instance never prints "null" in
	 * toString.
	 */
	public ExperimentPersistBean() {
		this.delta = 0;
		this.queryEntityNumber = 0;
		this.queryEntityIDs = "";
		this.validAssociationNumber = 0;
		this.np_edgeNumber = 0;
		this.np_queryPathesNumber = "";
		this.pp_edgeNumber = 0;
		this.pp_queryPathesNUmber = "";
		this.pp_oracleQueryTime = 0;
		this.fp_edgeNumber = 0;
		this.fp_queryPathesNUmber = "";
		this.fp_oracleQueryTime = 0;

	}

	/**
	 * All three arguments must be non-null. delta, the query entities and the valid association
	 * count are read from np only and are taken as common to all runs. np.oracleQueryTime is not
	 * kept.
	 */
	public ExperimentPersistBean(AlgLoggerBean np, AlgLoggerBean pp, AlgLoggerBean fp) {
		this.delta = np.delta;
		this.queryEntityNumber = np.queryEntityNumber;
		this.queryEntityIDs = np.queryEntityIDs;
		this.validAssociationNumber = np.validAssociationNumber;
		this.np_edgeNumber = np.edgeNumber;
		this.np_queryPathesNumber = np.queryPathesNumber;
		this.pp_edgeNumber = pp.edgeNumber;
		this.pp_queryPathesNUmber = pp.queryPathesNumber;
		this.pp_oracleQueryTime = pp.oracleQueryTime;
		this.fp_edgeNumber = fp.edgeNumber;
		this.fp_queryPathesNUmber = fp.queryPathesNumber;
		this.fp_oracleQueryTime = fp.oracleQueryTime;
	}

	@Override
	public String toString() {
		return "ExperimentPersistBean [delta=" + delta + ", queryEntityNumber=" + queryEntityNumber
				+ ", queryEntityIDs=" + queryEntityIDs + ", validAssociationNumber=" + validAssociationNumber
				+ ", np_edgeNumber=" + np_edgeNumber + ", np_queryPathesNumber=" + np_queryPathesNumber
				+ ", pp_edgeNumber=" + pp_edgeNumber + ", pp_queryPathesNUmber=" + pp_queryPathesNUmber
				+ ", pp_oracleQueryTime=" + pp_oracleQueryTime + ", fp_edgeNumber=" + fp_edgeNumber
				+ ", fp_queryPathesNUmber=" + fp_queryPathesNUmber + ", fp_oracleQueryTime=" + fp_oracleQueryTime + "]";
	}
}

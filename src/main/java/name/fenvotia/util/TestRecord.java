package name.fenvotia.util;

/**
 * Times and GC figures of one query group, run with the database oracle and the memory oracle.
 */
public class TestRecord {

	public String queryEntities;
	public long dbTotalTime;
	public long dbGCTimeCost;
	public long dbGCNumber;
	public long memTotalTime;
	public long memGCTimeCost;
	public long memGCNumber;
}

/*
 * Mutable holder for four A* search counters: queue insertion time, queue removal time, oracle
 * distance time, and how many oracle distance calls were made.
 */
package name.fenvotia.beans;

public class AStarTimeBean {
	public long queueInTime;
	public long queueOutTime;
	public long oracleDistTime;
	public int oracleDistCount;

	/**
	 * Every counter starts at zero, so callers can add to the fields directly.
	 */
	public AStarTimeBean() {
		this.queueInTime = 0;
		this.queueOutTime = 0;
		this.oracleDistTime = 0;
		this.oracleDistCount = 0;
	}

	public AStarTimeBean(long queueInTime, long queueOutTime, long oracleDistTime, int oracleDistCount) {
		this.queueInTime = queueInTime;
		this.queueOutTime = queueOutTime;
		this.oracleDistTime = oracleDistTime;
		this.oracleDistCount = oracleDistCount;
	}

	@Override
	public String toString() {
		return "AStarTime [oracleDistTime=" + oracleDistTime + ", oracleDistCount=" + oracleDistCount + ", queueInTime="
				+ queueInTime + ", queueOutTime=" + queueOutTime + "]";
	}

}

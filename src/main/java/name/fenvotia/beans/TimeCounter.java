/*
 * Holds two public mutable long accumulators, both starting at zero.
 */
package name.fenvotia.beans;

public final class TimeCounter {
	public long checkTime;
	public long constructTime;
	
	public TimeCounter() {
		checkTime = 0;
		constructTime = 0;
	}
}

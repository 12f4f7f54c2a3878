package name.fenvotia.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

/**
 * A snapshot of the JVM's garbage collectors: total collections and their time in ms.
 */
public class GCInfo {

	private long totalGarbageCollections;
	private long garbageCollectionTime;

	public GCInfo() {
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			totalGarbageCollections += Math.max(0, gc.getCollectionCount());
			garbageCollectionTime += Math.max(0, gc.getCollectionTime());
		}
	}

	private GCInfo(long totalGarbageCollections, long garbageCollectionTime) {
		this.totalGarbageCollections = totalGarbageCollections;
		this.garbageCollectionTime = garbageCollectionTime;
	}

	/**
	 * What happened between the earlier snapshot and this one.
	 */
	public GCInfo minus(GCInfo earlier) {
		return new GCInfo(totalGarbageCollections - earlier.totalGarbageCollections,
				garbageCollectionTime - earlier.garbageCollectionTime);
	}

	public long getTotalGarbageCollections() {
		return totalGarbageCollections;
	}

	public long getGarbageCollectionTime() {
		return garbageCollectionTime;
	}
}

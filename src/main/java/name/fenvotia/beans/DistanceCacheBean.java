/*
 * Serializable pairing of one int key with a HashMap<Integer, Integer>, the same shape as one
 * entry of the nested map in DistanceCache.
 */
package name.fenvotia.beans;

import java.io.Serializable;
import java.util.HashMap;

public class DistanceCacheBean implements Serializable {
	
	/**
	 * A fixed serial version keeps earlier serialized instances readable while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = -7668225742079910741L;
	private int key;
	private HashMap<Integer, Integer> distanceMap;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public HashMap<Integer, Integer> getDistanceMap() {
		return distanceMap;
	}

	public void setDistanceMap(HashMap<Integer, Integer> distanceMap) {
		this.distanceMap = distanceMap;
	}
}

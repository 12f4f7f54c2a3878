package name.fenvotia.mps;

import name.fenvotia.db.DBAgent;

/**
 * 本类定义了求两个类之间的距离的接口；
 * */
public abstract class ClazzDistances {

	protected DBAgent dbAgent = null;
	
	public abstract double getDistance(int clazzId1, int clazzId2);
	
	/**
	 * The DBAgent is fetched on first use. Returns -1 when either name has no id.
	 */
	protected double getDistance(String clazzId1, String clazzId2) {
		
		if(dbAgent == null)
			dbAgent = DBAgent.getInstance();
		
		Integer uri1 = dbAgent.getId(clazzId1);
		Integer uri2 = dbAgent.getId(clazzId2);
		if(uri1 != null && uri2 != null)
			return getDistance(uri1, uri2);
		
		return -1;
	}
}

/*
 * Abstract distance between two classes given by int id. The URI overload resolves both URIs
 * through a DBAgent fetched on first use, and returns -1 when either lookup fails.
 */
package name.fenvotia.mps;

import name.fenvotia.db.DBAgent;

/**
 * 本类定义了求两个类之间的距离的接口；
 * */
public abstract class ClazzDistances {

	protected DBAgent dbAgent = null;
	
	public abstract double getDistance(int clazzId1, int clazzId2);
	
	protected double getDistance(String clazzUri1, String clazzUri2) {
		
		if(dbAgent == null)
			dbAgent = DBAgent.getInstance();
		
		Integer clazzId1 = dbAgent.getId(clazzUri1);
		Integer clazzId2 = dbAgent.getId(clazzUri2);
		if(clazzId1 != null && clazzId2 != null)
			return getDistance(clazzId1, clazzId2);
		
		return -1;
	}
}

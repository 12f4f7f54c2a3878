/*
 * Times one million index lookups of random ids and prints the mean time per lookup in
 * milliseconds.
 */
package name.fenvotia.evaluation;

import java.util.Random;

import name.fenvotia.db.OracleIndexDAO;

public class OracleQueryCostTest {

	public static void main(String[] args) throws Exception {
		int max=6860813;
		Random rand = new Random();
		int times=1000000;
		long start=System.currentTimeMillis();
		for(int i=0;i<times;i++){
			// nextInt(max + 1) draws from 0 to max inclusive, and the time for each draw is
			// counted in the average.
			OracleIndexDAO.loadListIndexBeanFromDataBase(rand.nextInt(max+1));
		}
		long end=System.currentTimeMillis();
		System.out.println("AVG:"+(end-start)*1.0/times);
	}

}

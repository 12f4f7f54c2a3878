/*
 * Prints used heap in units of one million bytes before and after building a DefaultOracle from
 * the "src" path, with one Query result printed between the two readings.
 */
package name.fenvotia.test;

import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.DefaultOracleBuilder;

public class TestMain {

	public static void main(String[] args) throws Exception {
		long s1 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		System.out.println(s1 / 1000000 + "M");
		DefaultOracle oracle = DefaultOracleBuilder.build("src");
		System.out.println(oracle.Query(4792590, 5360307));
		s1 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		System.out.println(s1 / 1000000 + "M");
	}

}

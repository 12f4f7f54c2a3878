/*
 * Fills a static WeakHashMap with ten million boxed Integer keys and reports memory use. It then
 * asks for a garbage collection, waits ten seconds and prints the size again to show entries
 * dropping once their keys are no longer strongly reachable.
 */
package name.fenvotia.evaluation;

import java.util.Map;
import java.util.WeakHashMap;

public class WeakHashMapTest {
	public static Map<Integer, Integer> wMap = new WeakHashMap<>();
	
	public static void main(String[] args) {
		printMemoryUseInfo();
		addElements();
		System.out.println("first size:" + wMap.size());
		wMap.put(-1, -1);
		wMap.put(-2, -2);
		// System.gc is only a request. Keys from -128 to 127, including -1 and -2, come from the
		// Integer cache and stay reachable, so those entries are expected to remain.
		System.gc();
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {e.printStackTrace();}
		
		System.out.println("second size:" + wMap.size());
	}
	
	public static void addElements() {
		for(int i = 0;i < 10000000;i++) {
			wMap.put(i, 2*i+1);
		}
		printMemoryUseInfo();
	}
	
	public static void printMemoryUseInfo() {
		// Used heap is total minus free bytes. Integer division down to megabytes drops the
		// fraction.
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); 
	   System.out.println("Current used:" + used / (1024*1024) + "MB");
	}
}

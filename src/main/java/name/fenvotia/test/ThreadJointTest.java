/*
 * Starts four SubThreads, joins each one in list order, collects each result, and prints the four
 * random values as a list.
 */
package name.fenvotia.test;

import java.util.ArrayList;

public class ThreadJointTest {

	public static void main(String[] args) {
		ArrayList<SubThread> subThreads = new ArrayList<SubThread>();
		subThreads.add(new SubThread("t1"));
		subThreads.add(new SubThread("t2"));
		subThreads.add(new SubThread("t3"));
		subThreads.add(new SubThread("t4"));
		for (int i = 0; i < 4; i++) {
			SubThread subThread = subThreads.get(i);
			subThread.start();
		}
		ArrayList<Integer> results = new ArrayList<Integer>();
		for (SubThread subThread : subThreads) {
			try {
				// After join returns, this thread sees the value the finished thread wrote to
				// result, and the list keeps t1 to t4 order even though names print in finish
				// order.
				subThread.join();
			} catch (Exception e) {

			}
			results.add(subThread.result);
		}
		System.out.println(results.toString());
	}

}

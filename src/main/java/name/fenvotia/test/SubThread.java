/*
 * A thread that stores a random number from 0 to 4999 in its public result field, sleeps briefly,
 * then prints its thread name.
 */
package name.fenvotia.test;

import java.util.Random;

public class SubThread extends Thread {
	public SubThread() {
		super();
	}

	public SubThread(String string) {
		super(string);
	}

	public int result = 0;

	@Override
	public void run() {
		// Any exception, including an interruption during the sleep, is swallowed, so result may
		// still be set.
		try {
			Random rand = new Random();
			int i = rand.nextInt(5000);
			result = i;
			Thread.sleep(2);
			System.out.println(this.getName());
		} catch (Exception e) {
		}

	}
}

/*
 * A Callable that keeps a settable name but whose call ignores it and always returns the Long
 * value 2.
 */
package name.fenvotia.test;

import java.util.concurrent.Callable;

public class StringTask implements Callable<Object> {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	StringTask(String name) {
		this.name = name;
	}

	public Long call() throws Exception {
		return 2L;
	}
}

/*
 * Checks that DynamicOracleProxy.bind wraps a ToyCar in a JDK dynamic proxy that still forwards
 * run to the real object, by capturing System.out around the call.
 */
package name.fenvotia.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

import name.fenvotia.agent.DynamicOracleProxy;

public class ToyCarTest {

	@Test
	public void proxyPassesCallsToTheTarget() {
		Object car = new DynamicOracleProxy().bind(new ToyCar());
		assertTrue(Proxy.isProxyClass(car.getClass()));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			((Car) car).run();
		} finally {
			// System.out is put back in finally, so a failing call cannot leave later tests
			// writing into the buffer.
			System.setOut(out);
		}
		assertEquals("Toy Car", buffer.toString().trim());
	}
}

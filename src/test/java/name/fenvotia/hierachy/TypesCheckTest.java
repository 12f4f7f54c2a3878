/*
 * Captures System.out while TypesCheck.main runs, restoring it in finally even if main throws, and
 * compares the whole output, including every line break and a trailing empty line, with a fixed
 * string.
 */
package name.fenvotia.hierachy;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TypesCheckTest {

	@Test
	public void findsNoKeggClassAmongTheSampleInstances() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			TypesCheck.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("started\n152\n62\n\n", buffer.toString("UTF-8"));
	}
}

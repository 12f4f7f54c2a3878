package name.fenvotia.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a main and returns what it printed.
 */
class MainOutput {

	interface Main {
		void run() throws Exception;
	}

	static String of(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}

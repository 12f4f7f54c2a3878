package name.fenvotia.pfacet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs a main and returns what it printed; keeps the files that the pfacet mains write under src/
 * as they were before the test.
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

	/** The content of a file relative to the working directory, or null when it is missing. */
	static byte[] save(String file) throws Exception {
		Path path = Paths.get(file);
		return Files.exists(path) ? Files.readAllBytes(path) : null;
	}

	static void restore(String file, byte[] content) throws Exception {
		Path path = Paths.get(file);
		if (content == null) {
			Files.deleteIfExists(path);
		} else {
			Files.write(path, content);
		}
	}
}

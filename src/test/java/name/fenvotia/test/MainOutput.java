package name.fenvotia.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs a main and returns what it printed; saves and puts back the files that mains write
 * relative to the working directory.
 */
public class MainOutput {

	public interface Main {
		void run() throws Exception;
	}

	public static String of(Main main) throws Exception {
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
	public static byte[] save(String file) throws Exception {
		Path path = Paths.get(file);
		return Files.exists(path) ? Files.readAllBytes(path) : null;
	}

	public static void restore(String file, byte[] content) throws Exception {
		Path path = Paths.get(file);
		if (content == null) {
			Files.deleteIfExists(path);
		} else {
			Files.write(path, content);
		}
	}
}

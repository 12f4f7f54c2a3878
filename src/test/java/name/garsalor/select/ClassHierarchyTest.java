/*
 * Writes a two-line subclass file and a label file at the fixed paths ClassHierarchy reads. It
 * builds the hierarchy with Construct, checks the parent links, then runs main and expects it to
 * print only the class whose name is missing from the label file. The @After method deletes both
 * files after every test.
 */
package name.garsalor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ClassHierarchyTest {

	private static final String PREFIX = "E:\\semantic_web\\web browsing\\DBpedia-class-distance-computation\\";
	private static final File DATA = new File(PREFIX + "data201610.txt");
	private static final File LABELS = new File(PREFIX + "new_hierarchy201610.txt");

	@After
	public void removeFiles() {
		DATA.delete();
		LABELS.delete();
	}

	@Test
	public void mainPrintsTheClassesMissingFromTheLabelFile() throws Exception {
		String thing = "<http://www.w3.org/2002/07/owl#Thing>";
		// Each data line reads child____sub____parent, so Person sits under Agent and Agent under
		// Thing, which becomes the root.
		Files.write(DATA.toPath(), ("<http://dbpedia.org/ontology/Agent>____sub____" + thing + "\n"
				+ "<http://dbpedia.org/ontology/Person>____sub____<http://dbpedia.org/ontology/Agent>\n")
				.getBytes(StandardCharsets.UTF_8));
		// The label file holds bare local names rather than URIs.
		Files.write(LABELS.toPath(), "Agent\n".getBytes(StandardCharsets.UTF_8));

		ClassHierarchy hierarchy = new ClassHierarchy();
		hierarchy.Construct();
		Node person = hierarchy.getNodeByUri("<http://dbpedia.org/ontology/Person>");
		assertSame(hierarchy.getNodeByUri("<http://dbpedia.org/ontology/Agent>"), person.parent);
		assertSame(hierarchy.root, person.parent.parent);
		assertNull(hierarchy.getNodeByUri("<http://dbpedia.org/ontology/Place>"));

		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave output redirected.
		System.setOut(new PrintStream(buffer));
		try {
			ClassHierarchy.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("<http://dbpedia.org/ontology/Person>", buffer.toString().trim());
	}
}

/*
 * Runs AssociationTreePersistence, which writes src/100AssociationTrees.txt. It checks that the
 * file alternates queryEntities header lines with relationTree lines of URI triples. The file is
 * deleted afterwards unless it existed before the test.
 */
package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class AssociationTreePersistenceTest {

	@Test
	public void writesTwoTreesOfEachGroupAsUris() throws Exception {
		File out = new File("src/100AssociationTrees.txt");
		boolean existed = out.exists();
		try {
			AssociationTreePersistence.main(new String[0]);
			List<String> lines = Files.readAllLines(out.toPath());
			// the three groups of /DBPediaArtificialQuery2.txt have 2 trees or more within 4 hops
			assertEquals(12, lines.size());
			String r = "<http://dbpedia.org/resource/";
			assertEquals("queryEntities:" + r + "John_Lennon>," + r + "George_Harrison>," + r + "Liverpool>,",
					lines.get(0));
			for (int i = 1; i < 12; i += 2) {
				// Each triple is three URIs joined by __ and ended by a semicolon, and no part may
				// print as null.
				assertTrue(lines.get(i), lines.get(i).matches("relationTree:(<[^>]+>__<[^>]+>__<[^>]+>;)+"));
				assertFalse(lines.get(i), lines.get(i).contains("null"));
			}
		} finally {
			if (!existed) {
				out.delete();
			}
		}
	}
}

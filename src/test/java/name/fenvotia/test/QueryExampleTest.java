/*
 * Runs QueryExample.main with src/query present and checks the files it writes. For each group
 * size from two to six there are three files, each holding that many URI lines. The first
 * six-entity file is also compared with a known list of URIs. The finally block deletes all
 * fifteen files, and it removes the directory only when the test created it.
 */
package name.fenvotia.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class QueryExampleTest {

	@Test
	public void writesTheUrisOfEachArtificialGroup() throws Exception {
		File dir = new File("src/query");
		// Recorded before mkdirs so that cleanup leaves in place a directory that already existed.
		boolean existed = dir.exists();
		dir.mkdirs();
		try {
			QueryExample.main(new String[0]);
			for (int size = 2; size <= 6; size++) {
				for (int line = 1; line <= 3; line++) {
					File file = new File(dir, "linkedmdb_" + size + "_" + line + ".txt");
					assertEquals(size, Files.readAllLines(file.toPath()).size());
				}
			}
			// /LinkedMDBArtificialQuery5.txt line 1: 30001,30101,30102,30104,30601,30108
			String r = "<http://data.linkedmdb.org/resource/";
			assertEquals(Arrays.asList(r + "film/The_Godfather>", r + "actor/Marlon_Brando>", r + "actor/Al_Pacino>",
					r + "actor/Robert_Duvall>", r + "music_contributor/Nino_Rota>", r + "actor/Diane_Keaton>"),
					Files.readAllLines(new File(dir, "linkedmdb_6_1.txt").toPath()));
		} finally {
			for (int size = 2; size <= 6; size++) {
				for (int line = 1; line <= 3; line++) {
					new File(dir, "linkedmdb_" + size + "_" + line + ".txt").delete();
				}
			}
			if (!existed) {
				dir.delete();
			}
		}
	}
}

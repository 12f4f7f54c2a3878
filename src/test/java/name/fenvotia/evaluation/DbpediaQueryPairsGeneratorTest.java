package name.fenvotia.evaluation;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class DbpediaQueryPairsGeneratorTest {

	@Test
	public void keepsTheLabelListsWithSixKnownEntities() throws Exception {
		DbpediaQueryPairsGenerator.main(new String[0]);
		// src/media.txt: Beatles, Obama and Planck lines; only 4 of the Atlantis labels are known
		assertEquals(Arrays.asList("810223,73121,1753095,5004685,3113701,2200011,2200012",
				"2148444,2400021,2400022,2400023,2400024,2400025", "871569,2400011,2400012,2400013,2400014,2400016"),
				Files.readAllLines(Paths.get("src/finalList.txt")));
	}
}

/*
 * Reads known sample rows through the DBAgent singleton: URI to id, id to URI, entity labels and
 * super properties. It also checks that unknown input gives null or an empty list.
 */
package name.fenvotia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DBAgentTest {

	private final DBAgent agent = DBAgent.getInstance();

	@Test
	public void readsTheSampleRows() {
		assertEquals(Integer.valueOf(2100001), agent.getId("<http://dbpedia.org/resource/IBM>"));
		assertEquals("<http://dbpedia.org/resource/Katija_Zubčić>", agent.getUri(2000006));
		assertEquals("<http://dbpedia.org/ontology/party>", agent.getUri(640));
		assertEquals("Jacques Chirac", agent.getEntityInfo("<http://dbpedia.org/resource/Jacques_Chirac>").getLabel());
		assertEquals(Arrays.asList("<http://www.ontologydesignpatterns.org/ont/dul/DUL.owl#coparticipatesWith>"),
				agent.getSuperProperty("<http://dbpedia.org/ontology/party>"));
	}

	@Test
	public void unknownUrisAndIdsGiveNothing() {
		assertNull(agent.getId("<http://dbpedia.org/resource/No_Such_Entity>"));
		// Only the case of the URI differs from IBM's, yet no id is found.
		assertNull(agent.getId("<http://dbpedia.org/resource/ibm>"));
		assertNull(agent.getUri(999999999));
		// An unknown URI still gives an entity info object, but its label is null.
		assertNull(agent.getEntityInfo("<http://dbpedia.org/resource/No_Such_Entity>").getLabel());
		// A property with no super property gives an empty list rather than null.
		assertTrue(agent.getSuperProperty("<http://dbpedia.org/ontology/country>").isEmpty());
	}
}

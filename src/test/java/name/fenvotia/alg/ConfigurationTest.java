/*
 * Loads each data set's configuration by name, and the default one with no name, checking its
 * folder, thing id and which relation ids its checker treats as id relations, and that getInstance
 * equals the no-argument one.
 */
package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigurationTest {

	@Test
	public void eachDataSetHasItsFolderThingAndChecker() {
		Configuration linkedmdb = Configuration.loadConf("LinkedMDB");
		assertEquals("./LinkedMDB", linkedmdb.getDirPath());
		assertEquals(1327071, linkedmdb.getThingId());
		assertTrue(linkedmdb.getRelationChecker().isIdRelation(-1327005));
		assertFalse(linkedmdb.getRelationChecker().isIdRelation(1327071));

		Configuration dbpedia = Configuration.loadConf();
		assertEquals("./DBPedia2015-10", dbpedia.getDirPath());
		assertEquals(5357014, dbpedia.getThingId());
		assertTrue(dbpedia.getRelationChecker().isIdRelation(640));
		assertFalse(dbpedia.getRelationChecker().isIdRelation(5357309));
		assertEquals(dbpedia, Configuration.getInstance());
	}
}

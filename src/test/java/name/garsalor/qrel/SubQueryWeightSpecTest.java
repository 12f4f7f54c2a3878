/*
 * Checks which entities SubQueryWeightSpec.OptWithCert keeps for a certificate entity, a required
 * entity and weighted query entities, at delta 3 and 4. Only the returned ids are compared, as
 * sorted sets. The call returns null when the required entity cannot be kept.
 */
package name.garsalor.qrel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.oracle.DefaultOracleBuilder;
import name.garsalor.beans.KGEntity;

public class SubQueryWeightSpecTest {

	/**
	 * A TreeSet makes the comparison ignore both order and duplicates.
	 */
	static TreeSet<Integer> ids(List<KGEntity> entities) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (KGEntity entity : entities)
			ids.add(entity.id);
		return ids;
	}

	@Test
	public void keepsEveryThemeEntityAndThenTheHeaviestSubquery() throws Exception {
		// Both the graph and the oracle load from the directory this configuration names.
		Configuration conf = Configuration.loadConf();
		MemoryGraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));
		MemoryOracleAgent oracleAgent = new MemoryOracleAgent(DefaultOracleBuilder.build(conf.getDirPath()));
		// all four at distance 2 of the certificate Mitterrand 858030: with delta 3 its neighbour
		// 652505 covers 3653830, 3653833 and 1126469 (1.1), its neighbour 2000003 covers 4249892
		// and 1126469 (2.1)
		KGEntity[] q = { new KGEntity(4249892, 2.0), new KGEntity(3653830, 0.5), new KGEntity(3653833, 0.5),
				new KGEntity(1126469, 0.1) };
		List<KGEntity> none = new ArrayList<KGEntity>();
		// The 2.1 group lacks the required 3653830, so the 1.1 group is returned even though
		// 4249892 alone weighs 2.0.
		assertEquals(new TreeSet<Integer>(List.of(3653830, 3653833, 1126469)), ids(SubQueryWeightSpec
				.OptWithCert(graphAgent, oracleAgent, 3, new int[] { 3653830 }, q, 858030, none)));
		// With 1126469 required both groups qualify, and the heavier one, 2.0 + 0.1 = 2.1 against
		// 1.1, is returned.
		assertEquals(new TreeSet<Integer>(List.of(4249892, 1126469)), ids(SubQueryWeightSpec
				.OptWithCert(graphAgent, oracleAgent, 3, new int[] { 1126469 }, q, 858030, none)));
		// with even delta all four are kept, unless a theme entity lies beyond delta/2 (709881: 7 hops)
		KGEntity[] far = { q[0], q[1], q[2], q[3], new KGEntity(709881, 0.1) };
		// Only the required entity counts as a theme, so 709881 is simply left out and the other
		// four remain.
		assertEquals(4, SubQueryWeightSpec.OptWithCert(graphAgent, oracleAgent, 4, new int[] { 1126469 }, far, 858030,
				none).size());
		// Requiring the far entity itself gives null instead of a smaller set.
		assertNull(SubQueryWeightSpec.OptWithCert(graphAgent, oracleAgent, 4, new int[] { 709881 }, far, 858030, none));
	}
}

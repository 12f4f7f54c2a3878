package name.fenvotia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;
import name.fenvotia.test.RelaxJobs;

import org.junit.Test;

/**
 * OptWithCert at certificate 2100009 of the DBPedia2015-10 sample: 2100002 and 2100004 lie two
 * hops away through the neighbour 2100001, 122660 two hops away through 2400033.
 */
public class SubQueryTest {

	private static int[] array(List<Integer> list) {
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.get(i);
		return result;
	}

	@Test
	public void certifiesEntitiesWithinHalfDelta() throws Exception {
		MemoryGraphAgent g = RelaxJobs.graphAgent("DBPedia2015-10");
		MemoryOracleAgent o = RelaxJobs.oracleAgent("DBPedia2015-10");
		int[] VQ = { 2100009, 2100002, 2100004, 122660 };

		// odd delta: of the entities on the boundary, only those one neighbour reaches stay
		List<Integer> Q3 = SubQuery.OptWithCert(g, o, 3, VQ, 2100009, new ArrayList<Integer>());
		assertEquals(Arrays.asList(2100009, 2100002, 2100004), Q3);
		assertTrue(RelaxJobs.associates(g, 3, array(Q3)));
		assertTrue(!RelaxJobs.associates(g, 3, VQ));

		// even delta: every entity within delta/2
		List<Integer> Q4 = SubQuery.OptWithCert(g, o, 4, VQ, 2100009, new ArrayList<Integer>());
		assertEquals(4, Q4.size());
		assertTrue(RelaxJobs.associates(g, 4, array(Q4)));

		// no more than the known answer, or a single entity: nothing
		assertNull(SubQuery.OptWithCert(g, o, 4, VQ, 2100009, Arrays.asList(1, 2, 3, 4)));
		assertNull(SubQuery.OptWithCert(g, o, 3, new int[] { 2100009, 2500001 }, 2100009, new ArrayList<Integer>()));
	}
}

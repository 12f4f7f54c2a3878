package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;

/**
 * OPTWithCert: the query entities that a certificate vertex shows to be associated within D, as
 * garsalor/qrel/SubQuerySpec does without mandatory (theme) entities.
 */
public class SubQuery {

	/**
	 * @param D     Distance bound.
	 * @param VQ    the query entities
	 * @param v     the certificate node id
	 * @param Qmax  the largest subquery known so far
	 * @return the query entities that v certifies, or null when they are not more than Qmax or
	 *         fewer than two
	 */
	public static List<Integer> OptWithCert(MemoryGraphAgent graphAgent, OracleAgent oracleAgent,
			int D, int[] VQ, int v, List<Integer> Qmax)
	{
		List<Integer> VQ1 = new ArrayList<Integer>();
		List<Integer> VQ2 = new ArrayList<Integer>();
		List<Integer> VQ3 = new ArrayList<Integer>();

		int pathDist = (D + 1) / 2;

		// get EQ, VQ+, VQ0
		for (Integer u : VQ) {
			int d = oracleAgent.queryDistance(u, v);

			if (d < pathDist) {
				VQ1.add(u);
				VQ3.add(u);
			} else if (d == pathDist) {
				VQ1.add(u);
				VQ2.add(u);
			}
		}

		// check triangle inequality - the upper bound size of a satisfiable query is |VQ+|
		if (Qmax == null || !(VQ1.size() > Qmax.size()))
			return null;

		List<Integer> Vmax = new ArrayList<Integer>();

		// efficiency - return EQ if there is no way to prune entities
		if (D % 2 == 0 || !(VQ2.size() > 1))
		{
			Vmax = VQ1;
		}
		// Generate the skeleton subquery by guessing the neighbour of v that the boundary
		// entities share
		else
		{
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v);

			int Nmax = 0;

			for (int[] edge : neighborEdges)
			{
				List<Integer> Vcurrent = new ArrayList<Integer>();
				Vcurrent.addAll(VQ3);

				int c1 = edge[0];

				for (Integer u : VQ2)
				{
					if (oracleAgent.queryDistance(c1, u) < pathDist)
						Vcurrent.add(u);
				}

				if (Vcurrent.size() > Nmax)
				{
					Nmax = Vcurrent.size();
					Vmax = Vcurrent;
				}

				// every entity of EQ is covered
				if (Nmax == VQ1.size()) break;
			}
		}

		// A subquery needs at least two entities.
		if (!(Vmax.size() > 1))
			return null;

		return Vmax;
	}
}

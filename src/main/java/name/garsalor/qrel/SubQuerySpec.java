package name.garsalor.qrel;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.MemoryOracleAgent;

/**
 * Algorithm SubQuerySpec
 * It uses the certificate property to prune query entities and generate the 
 * skeleton of answer by pruning of "OPTWithCert"
 * Returns null if not all theme entities (mandatory query entities) can be covered
 * - m query entities (themeEntities) are mandatory
 * - n query entities (otherEntities) are optional
 */
public class SubQuerySpec
{
	/**
	 * @param delta         Distance bound.
	 * @param themeEntities the mandatory query entities
	 * @param queryEntities all the query entities (both mandatory and optional)
	 * @param certificate   the certificate node id
	 * @return the query entities that can be covered, or null
	 */
	public static List<Integer> OptWithCert(MemoryGraphAgent graphAgent, MemoryOracleAgent oracleAgent,
											int delta, int[] themeEntities, int[] queryEntities,
											int certificate, List<Integer> Qknown)
	{	
		List<Integer> VQ1 = new ArrayList<>();
		List<Integer> VQ2 = new ArrayList<>();
		List<Integer> VQ3 = new ArrayList<>();
	
		// This rounds up. For example, delta 5 gives 3 and delta 4 gives 2.
		int pathDist = (delta + 1) / 2;
	
        // get EQ, VQ+, VQ0
		for (Integer v : queryEntities) {
			// VQ1 is within pathDist of the certificate, VQ3 strictly inside it, and VQ2 exactly
			// on the boundary.
			int d = oracleAgent.queryDistance(v, certificate);
			
			if (d < pathDist) {
				VQ1.add(v);
				VQ3.add(v);
			} else if (d == pathDist) {
				VQ1.add(v);
				VQ2.add(v);
			}
		}
	
        // check triangle inequality - the upper bound size of a satisfiable query is |VQ+|
		if (Qknown == null || !(VQ1.size()>Qknown.size()))
			return null;
	
		List<Integer> Vmax = new ArrayList<Integer>();
	
        // efficiency - return EQ if there is no way to prune entities and it covers all theme entities
		if (delta % 2 == 0 || !(VQ2.size()>1))
		{
			// For even delta, two entities within delta/2 of the certificate are within delta of
			// each other. For odd delta, at most one boundary entity at (delta+1)/2 and others at
			// most (delta-1)/2 also sum to at most delta.
			Vmax = VQ1;
			
			for (Integer entity : themeEntities)
			{
				if (!Vmax.contains(entity))
					return null;
			}
			
			// A subquery needs at least two entities.
			if (!(Vmax.size()>1))
				return null;
		}
        // Generate the skeleton subquery (a.k.a. connectable subquery) by guessing the nearest query entity
        // who is shared among the query entities around certificate
		else 
		{
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(certificate);

			int Nmax = 0;
			
			for (int[] edge : neighborEdges)
			{
				// For example, delta 5 and pathDist 3: boundary entities within 2 of neighbour c1
				// are within 5 of each other and of VQ3.
				List<Integer> Vcurrent = new ArrayList<>();
				Vcurrent.addAll(VQ3);
			
				int c1 = edge[0];
				
				for (Integer v : VQ2)
				{
					int dist = oracleAgent.queryDistance(c1, v);
					if (dist < pathDist)
						Vcurrent.add(v);
				}
				
				// Only candidates holding every theme entity may replace Vmax. On ties the earlier
				// neighbour wins.
				if (Vcurrent.size()>Nmax)
				{
					boolean containAll = true;
					
					for (Integer entity : themeEntities)
					{
						if (!Vcurrent.contains(entity))
						{
							containAll = false;
							break;
						}
					}
					
					if (containAll == true)
					{
						Nmax = Vcurrent.size();
						Vmax = Vcurrent;
					}
				}
	
                // return the best fully covered subquery
				if (Nmax == VQ1.size()) break;
			} // end of for loop
			
			if (Vmax == null || !(Vmax.size()>1))
				return null;
		}
	
		return Vmax;
	}
}

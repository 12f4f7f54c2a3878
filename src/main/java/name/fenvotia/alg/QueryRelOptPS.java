/*
 * Searches out from each vertex of VQ along shortest paths up to D1/2, giving each reached vertex
 * a priority from the number of query vertices within D1 through it. It calls SubQuery.OptWithCert
 * at most once per vertex and returns the largest list found as an array, or null. Vertices whose
 * count cannot beat the best list so far are dropped before they are queued.
 */
package name.fenvotia.alg;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.oracle.PVertex;

/**
 * ps prune, pns opt
 */
public class QueryRelOptPS implements IQueryRel{

	@Override
	public int[] relaxQuery(AssociationNode.NodeConstructStrategy strategy, MemoryGraphAgent graphAgent, OracleAgent oracleAgent,int D1, int... VQ) throws Exception {
		//clear cache
		oracleAgent.clearCache();
		
		//boundary reachChecker
		boolean[][] explored = new boolean[VQ.length][10000000];
		// Per-source visited flags, plus a global flag for vertices already passed to OptWithCert;
		// ids must be below 10000000.
		boolean[] checked = new boolean[10000000];
		
		//PQ
		Queue<PVertex> PQ = new PriorityQueue<PVertex>(1,PVertex.cmp);
		//path for PS search
		int pathDist = D1/2;
		//D(VQ, v) priority of query vertex
		double[] priority = new double[VQ.length];
		//R(v, VQ) max shortest distance between v and any v	i in VQ
		int[] maxDists = new int[VQ.length];
		
		//initialize [BSF]
		for(int i=0;i<VQ.length-1;i++){
			for(int j=i+1;j<VQ.length;j++){
				int dist = oracleAgent.queryDistance(VQ[i], VQ[j]);
				if(dist<=D1){
					priority[i]++;
					priority[j]++;
					if(dist>maxDists[i]){
						maxDists[i] = dist;
					}
					if(dist>maxDists[j]){
						maxDists[j] = dist;
					}
				}
			}
		}
		
		//OPT initial and put into PQ
		for(int i=0;i<VQ.length;i++){
			// The tie-break fraction is 1/2^(step+1), with no degree term; maxDists 4 and D1 5
			// give step 2 and 0.125, so a count of 2 enters the queue at 3.125.
			int step = maxDists[i]>pathDist?maxDists[i]-pathDist:0;
			double divider = 2.0;
			for(int j=0;j<step;j++){
				divider *= 2.0;
			}
			priority[i] += 1+1/divider;
			PQ.add(new PVertex(VQ[i], i, priority[i]));
			explored[i][VQ[i]] = true;
		}
		
		List<Integer> Qmax = new ArrayList<Integer>();
		
		int loopCount = 0;
		while(!PQ.isEmpty()){
			loopCount++;
			PVertex v = PQ.poll();
			
			// Ends the search once the polled vertex's count cannot exceed Qmax.
			if(Math.floor(v.priority)<=1||Math.floor(v.priority)<=Qmax.size()){
				break;
			}
			
			//OPT_query
			if(!checked[v.vid]){
				List<Integer> Qv = SubQuery.OptWithCert(graphAgent, oracleAgent, D1, VQ, v.vid, Qmax);
				if(Qv!=null&&Qv.size()>Qmax.size()){
					Qmax = Qv;
				}
				checked[v.vid] = true;
			}
			
			//queryType 1:queryPath
			int length = oracleAgent.queryDistance(v.vid, VQ[v.svid]);
			if(length >= pathDist){
				continue;
			}
			
			// Ends the loop when Qmax already matches the polled count.
			if(Qmax.size() == Math.floor(v.priority)){
				break;
			}
			
			List<int[]> neighborEdges = graphAgent.getNeighborInfo(v.vid);
			for (int[] edge:neighborEdges) {
				int v1 = edge[0];
				int length1 = oracleAgent.queryDistance(v1, VQ[v.svid]);
				if((!explored[v.svid][v1])&&length1==length+1){
					double prv1 = 1;
					int maxDist=0;
					for(Integer vq:VQ){
						if(vq==VQ[v.svid]){
							continue;
						}
						int vdis = oracleAgent.queryDistance(v1, vq);
						int dist = length+1+vdis;
						if(dist<=D1){
							prv1++;
							if(vdis>maxDist){
								maxDist = vdis;
							}
						}
					}
					
					// Neighbors whose count cannot beat Qmax are marked explored for this source
					// but not queued.
					if(prv1<=Qmax.size()){
						explored[v.svid][v1] = true;
					}
					else{
						int step = maxDist>pathDist?maxDist-pathDist:0;
						double divider = 2.0;
						for(int j=0;j<step;j++){
							divider *= 2.0;
						}
						prv1 += 1/divider;
						PQ.add(new PVertex(v1, v.svid, prv1));
						explored[v.svid][v1] = true;
					}
				}
			}
		}
		
		// No vertex produced a non-empty list.
		if(Qmax.size()==0){
			return null;
		}
		
		int[] Qmax_value = new int[Qmax.size()];
		for (int i = 0; i < Qmax.size(); i++) {
			Qmax_value[i] = Qmax.get(i);
		}
		
		return Qmax_value;
	}
}

package name.fenvotia.mps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;

/**
 * Greedy edit cost. Query entities are matched by id, then each remaining node of the
 * smaller side takes its cheapest partner on the other side.
 */
public class GreedyMapping implements PatternDistance {
	
	DBPediaCooccurrenceClassDistance classDis = new DBPediaCooccurrenceClassDistance();
	
	public List<Mapping> OptList = null;

	/**
	 * Per-call state written by Initialize. All calls on one instance share it.
	 */
	double vc = 0;
	double ec = 0;
	
	public class Mapping
	{
		public AssociationNode fromG1;
		public AssociationNode fromG2;
		
		public Mapping(AssociationNode fromG1, AssociationNode fromG2)
		{
			this.fromG1 = fromG1;
			this.fromG2 = fromG2;
		}
	}
	
	
	@Override
	public double getDistance(List<Integer> queryEntities,
			List<Integer> codesIn1, List<Integer> codesIn2) {
		double distance = 0;
		ArrayList<AssociationNode> Searchings1 = null;
		ArrayList<AssociationNode> Searchings2 = null;
		ArrayList<AssociationNode> G1Nodes = null;
		ArrayList<AssociationNode> G2Nodes = null;
		
		AssociationTree tree1 = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(codesIn1));
		Iterator<AssociationNode> itan1 = tree1.getDFSIterator();
		AssociationTree tree2 = AssociationTree.newInstance(AssociationNode.constructViaCanonicalCode(codesIn2));
		Iterator<AssociationNode> itan2 = tree2.getDFSIterator();
		
		Searchings1 = new ArrayList<AssociationNode>();
		Searchings2 = new ArrayList<AssociationNode>();
		G1Nodes = new ArrayList<AssociationNode>();
		G2Nodes = new ArrayList<AssociationNode>();
		while(itan1.hasNext())
		{
			AssociationNode node = itan1.next();
			if(queryEntities.contains(node.getId()))
			{
				Searchings1.add(node);
			}else{
				G1Nodes.add(node);
			}
		}
		
		while(itan2.hasNext())
		{
			AssociationNode node = itan2.next();
			if(queryEntities.contains(node.getId()))
			{
				Searchings2.add(node);
			}else{
				G2Nodes.add(node);
			}
		}
		
		
		// The side with fewer non-query nodes is passed as G1, and its query list is swapped along
		// with it.
		if(G1Nodes.size() <= G2Nodes.size())
		{
			distance = calculate(Searchings1, Searchings2, G1Nodes, G2Nodes);
		}
		else
		{
			distance = calculate(Searchings2, Searchings1, G2Nodes, G1Nodes);
		}
		return distance;
	}
	
	
	
	
	
	
	/**
	 * Removes matched nodes from G2Nodes. Each query entity of Searchings1 is paired with the
	 * node of the same id in Searchings2.
	 */
	public double calculate(ArrayList<AssociationNode> Searchings1, ArrayList<AssociationNode> Searchings2, ArrayList<AssociationNode> G1Nodes, ArrayList<AssociationNode> G2Nodes)
	{
		// map the query entities to each other first
		List<Mapping> editlist = Initialize(Searchings1, Searchings2);
		
		double result = ec + vc;
		for(AssociationNode n1:G1Nodes)
		{
			// find the cheapest n2 for n1
			double min = 100;
			
			double mine = 100, minv = 100;
			
			AssociationNode nodeToMap = null;
			for(AssociationNode n2 : G2Nodes)
			{
				double vcost = NodeEditCost(n1.getId(), n2.getId());
				Mapping tempmap = new Mapping(n1, n2);
				double ecost = CalculateEdge(editlist, tempmap);
				
				double cost =	vcost + ecost;
				
				if(cost < min) { min = cost; mine = ecost; minv = vcost; nodeToMap = n2; }
			}
			Mapping map = new Mapping(n1, nodeToMap);
			result += min;
			ec += mine;
			vc += minv;
			editlist.add(map);
			G2Nodes.remove(nodeToMap);
		}
		
		// cost of the unmapped nodes left in G2
		if(G2Nodes.size()>0)
		{
			for(Mapping m:editlist)
			{
				// Costs 1 for each mapped node whose father is left unmapped.
				if(hasEdge(m.fromG2, G2Nodes)) result += 1;
			}
		
			for(AssociationNode n2:G2Nodes)
			{
				// Costs 1 for each leftover node that has a nonzero relation to its father.
				if(n2.getRelation() != 0) result += 1;
			}
			
			result += G2Nodes.size();
			
		}
		
		OptList = editlist;
		return result;
	}
	
	
	
	public boolean hasEdge(AssociationNode n, ArrayList<AssociationNode> nlist)
	{
		for(AssociationNode an : nlist)
		{
			if(n.getFather() != null)
			if(n.getFather() == an)
				return true;
		}
		return false;
	}
	
	
	public void PrintMapping(List<Mapping> editlist)
	{
		for(int i = 0; i < editlist.size(); i++)
		{
			System.out.println((editlist.get(i).fromG1 != null ? editlist.get(i).fromG1.getId():0)+","+(editlist.get(i).fromG2 != null ? editlist.get(i).fromG2.getId():0));
		}
	}
	
	
	
	private ArrayList<Mapping> Initialize(ArrayList<AssociationNode> nodes1, ArrayList<AssociationNode> nodes2)
	{
		ArrayList<Mapping> initList = new ArrayList<Mapping>();
		ArrayList<AssociationNode> paired = new ArrayList<AssociationNode>();
		for(AssociationNode n1 : nodes1)
			for(AssociationNode n2 : nodes2)
				if(n2.getId() == n1.getId())
					paired.add(n2);
		nodes2 = paired;
		int size = nodes1.size();
		for(int i = 0; i < size; i++)
		{
			Mapping map = new Mapping(nodes1.get(i),nodes2.get(i));
			initList.add(map);
		}
		
		// edge cost between the initially mapped nodes
		ec = 0;
		vc = 0;

		// Each unordered pair of query entities is counted once; 3 entities give 3 pairs.
		for(int i = 0; i < size-1; i++)
			for(int j = i+1; j < size; j++)
		{
			ec += EdgeEditCost(FindEdge(nodes1.get(i),nodes1.get(j)), FindEdge(nodes2.get(i),nodes2.get(j)));
		}
		
		return initList;
	}
	
	
	
	
	/**
	 * The same id costs 0, and an id2 of 0 costs 1. Otherwise the co-occurrence class distance is
	 * used, and a class missing from it (distance -1) costs 1.
	 */
	private double NodeEditCost(int id1, int id2)
	{
		if(id1 == id2) return 0;
		if(id2 == 0) return 1;
		double distance = classDis.getDistance(id1, id2);
		return distance < 0 ? 1 : distance; 
	}
	
	private double EdgeEditCost(int id1, int id2)
	{
		if(id1 == id2) return 0;
		return 1;
	}
	
	
	/**
	 * Adds 1 for each already mapped pair whose edge to the candidate differs between the two
	 * sides; absent edges on both sides count as equal (0 == 0).
	 */
	private double CalculateEdge(List<Mapping> editlist, Mapping map)
	{
		double GE = 0; 
		for(Iterator<Mapping> it = editlist.iterator(); it.hasNext();)
		{
			Mapping m = it.next();
			GE += EdgeEditCost(FindEdge(m.fromG1,map.fromG1), FindEdge(m.fromG2, map.fromG2));
		}
		return GE;
	}
	
	
	// relation between n1 and n2, negated when n1 is the father of n2; 0 if not adjacent
	private int FindEdge(AssociationNode n1, AssociationNode n2)
	{
		if(n1 == null || n2 == null) return 0;
		if(n1.getFather() != null)
		if(n1.getFather() == n2)
			return n1.getRelation();
		if(n2.getFather() != null)
		if(n1 == n2.getFather()) 
			return -1 * n2.getRelation();
		return 0;
	}
	
}

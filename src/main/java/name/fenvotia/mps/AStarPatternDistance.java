/*
 * Computes an edit distance between two association trees by A* search over node mappings.
 * Query-entity nodes, whose ids are in queryEntities, are first fixed to their same-id
 * counterparts. The other first-tree nodes are then assigned one at a time, in DFS order, to a
 * free second-tree node or to nothing. Each search state carries edge cost GE, node cost GN and
 * heuristic H. calculate keeps expanding the lowest-F state until that state maps every first-tree
 * node, then returns its F, which by then includes a charge for second-tree nodes and edges left
 * unmapped.
 */
package name.fenvotia.mps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;

public class AStarPatternDistance implements PatternDistance{
	/**
	 * Class distances used by NodeEditCost; setClassDis swaps the source before a distance is
	 * computed.
	 */
	private ClazzDistances classDis = new DBPediaCooccurrenceClassDistance();
	

	public ClazzDistances getClassDis() {
		return classDis;
	}

	public void setClassDis(ClazzDistances classDis) {
		this.classDis = classDis;
	}
    
    /**
     * One pair of a first-tree node and its image; fromG2 null means the first-tree node is
     * deleted.
     */
    public  class Mapping		//结点映射线
    {
        public Mapping(AssociationNode fromG1, AssociationNode fromG2)
        {
            this.fromG1 = fromG1;
            this.fromG2 = fromG2;
        }
        public  AssociationNode fromG1;
        public  AssociationNode fromG2;
    }
    
    /**
     * A search state: editlist starts with every entity mapping, then holds one mapping per G1
     * node in G1Nodes order; nodesUnmapped lists the second-tree nodes still free.
     */
    public  class Node			 //状态节点
    {
        public Node(ArrayList<Mapping> editlist)
        {
            this.editlist = editlist;
        }
        public  ArrayList<Mapping> editlist = new ArrayList<Mapping>();		 //编辑路径
        public  ArrayList<AssociationNode> nodesUnmapped = new ArrayList<AssociationNode>();   //未被映射的G2的结点
        public  Node parent;	
        public  double GE = 0;            //有向边的替换场景编辑代价
        public  double GN = 0;            //已映射点的编辑代价
        public  double H = 0;    
        /**
         * For a completed state F also includes the Withdraw charge for leftovers.
         */
        public  double F = 0;            //F=GE+GN+H

        /**
         * The count includes the entity mappings, so G1Size must be entities plus G1 nodes.
         */
        public  boolean ifcompleted(int G1Size)   //判断该节点表示的场景映射是否已完成
        {
            if (this.editlist.size() == G1Size)
                return true;
            return false;
        }
    }
    
 /**
  * Frontier and expanded states; calculate replaces both with new lists each call, and only the
  * start state is ever added to CloseList.
  */
 public  ArrayList<Node> OpenList = new ArrayList<Node>();
 public  ArrayList<Node> CloseList  = new ArrayList<Node>();   
    
	//计算（只关注关联领域）的情景编辑距离
	public double getDistance(List<Integer> queryEntities, AssociationTree tree1, AssociationTree tree2){
		double distance = 0;
		   
		   Iterator<AssociationNode> itan1 = tree1.getDFSIterator();
		   
		   Iterator<AssociationNode> itan2 = tree2.getDFSIterator();
		   
		   ArrayList<AssociationNode> Searchings1 = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> Searchings2 = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> G1Nodes = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> G2Nodes = new ArrayList<AssociationNode>();
		   
		   // Nodes whose id is a query entity go to Searchings, the rest to the G lists; DFS order
		   // fixes the order in which Extend assigns G1Nodes.
		   while (itan1.hasNext()) 
		   {
				AssociationNode node = itan1.next();
				if(queryEntities.contains(node.getId()))
					Searchings1.add(node);
				else
					G1Nodes.add(node);
	    	}
		   while (itan2.hasNext()) 
		   {
				AssociationNode node = itan2.next();
				if(queryEntities.contains(node.getId()))
					Searchings2.add(node);
				else
					G2Nodes.add(node);
	    	}
		   
		   distance = calculate(Searchings1, Searchings2, G1Nodes,G2Nodes);
		   
		   return distance;
	}
	
	//根据codes构建tree-regions
	@Override
	public double getDistance(List<Integer> queryEntities, List<Integer> codesIn1, List<Integer> codesIn2){
		double distance = 0;
		
		// Both trees are rebuilt from their canonical codes, then split exactly as in the tree
		// overload.
		AssociationTree tree1 =
				AssociationTree.newInstance(
						AssociationNode.constructViaCanonicalCode(codesIn1));
		   
		   Iterator<AssociationNode> itan1 = tree1.getDFSIterator();
		   
		   AssociationTree tree2 =
				   AssociationTree.newInstance(
								AssociationNode.constructViaCanonicalCode(codesIn2));
		   
		   Iterator<AssociationNode> itan2 = tree2.getDFSIterator();
		   
		   ArrayList<AssociationNode> Searchings1 = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> Searchings2 = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> G1Nodes = new ArrayList<AssociationNode>();
		   ArrayList<AssociationNode> G2Nodes = new ArrayList<AssociationNode>();
		   
		   while (itan1.hasNext()) 
		   {
				AssociationNode node = itan1.next();
				if(queryEntities.contains(node.getId()))
					Searchings1.add(node);
				else
					G1Nodes.add(node);
	    	}
		   while (itan2.hasNext()) 
		   {
				AssociationNode node = itan2.next();
				if(queryEntities.contains(node.getId()))
					Searchings2.add(node);
				else
					G2Nodes.add(node);
	    	}
		   
		   
		   distance = calculate(Searchings1, Searchings2, G1Nodes,G2Nodes);
		   
		   
		   
		   return distance;
	}
	
	public double calculate(ArrayList<AssociationNode> Searchings1, ArrayList<AssociationNode> Searchings2, ArrayList<AssociationNode> G1Nodes,
			ArrayList<AssociationNode> G2Nodes){
		// Fresh lists each call, so states from an earlier distance never stay in the frontier.
		OpenList = new ArrayList<Node>();
		CloseList = new ArrayList<Node>();
		   
		// Pairs each query entity of Searchings1 with the node of the same id in Searchings2.
		Node start = Initialize(Searchings1,Searchings2);  //实体映射到实体，初始化映射列表。返回最初的GE
		// Every non-entity second-tree node starts free; entity nodes are already taken by the
		// start mapping.
		start.nodesUnmapped.addAll(G2Nodes);
		int searchsize = Searchings1.size();
		int G1Size = searchsize + G1Nodes.size();
		
		Node node = start;
		Node optnow;
		
		// The start is incomplete only when the first tree has non-entity nodes; otherwise the
		// entity mapping alone gives the result.
		if(!start.ifcompleted(G1Size))
		{
			//初始化OpenList
			CloseList.add(node);
			// Each expansion adds one child that deletes the next G1 node plus one child per free
			// G2 node.
			OpenList.add(Extend(searchsize, Searchings2, G1Nodes, G2Nodes, node, null));//实体映射到空
			for (int i = 0; i < G2Nodes.size(); i++)
			{
				OpenList.add(Extend(searchsize, Searchings2, G1Nodes, G2Nodes, node, G2Nodes.get(i)));
			}
			
			optnow = MinF(OpenList);
			// The search stops at the first complete state that is also the lowest-F state, and
			// returns its F.
			while(!optnow.ifcompleted(G1Size))
			{
				OpenList.remove(optnow);
				OpenList.add(Extend(searchsize, Searchings2, G1Nodes, G2Nodes, optnow, null));
				for (int i = 0; i < optnow.nodesUnmapped.size(); i++)
				{
					OpenList.add(Extend(searchsize, Searchings2, G1Nodes, G2Nodes, optnow, optnow.nodesUnmapped.get(i)));
				}
				
				optnow = MinF(OpenList);
			}
		}
		else
		{
			optnow = node;
			// Only entity mappings exist, so GN stays 0 and the total is edge cost plus everything
			// left in the second tree.
			optnow.F = optnow.GE + Withdraw(G2Nodes, Searchings2, optnow);
		}
		return optnow.F;		
	}
	
	//打印映射列表,debug用
	public void PrintMapping(Node node)
	{
		ArrayList<Mapping> el = node.editlist;
		for(int i = 0;i < el.size();i ++)
		{
			// A deleted mapping prints 0 in place of a second-tree id.
			System.out.println(el.get(i).fromG1.getId() + "," + (el.get(i).fromG2 != null ? el.get(i).fromG2.getId() : 0));
		}
	}
	
	//扩展映射列表
	private  Node Extend(int searchsize,ArrayList<AssociationNode> Searchings2, ArrayList<AssociationNode> G1Nodes, ArrayList<AssociationNode> G2Nodes, Node parent, AssociationNode mapnode)
    {
		int G1Size = searchsize + G1Nodes.size();
		ArrayList<Mapping> el = new ArrayList<Mapping>();
		el.addAll(parent.editlist);
		// editlist begins with searchsize entity mappings, so its size minus searchsize is the
		// next G1Nodes index; with 2 entities and 3 mappings, G1Nodes.get(1) is mapped next.
		int index = parent.editlist.size() - searchsize;
		Mapping map = new Mapping(G1Nodes.get(index), mapnode);
		el.add(map);
		Node node = new Node(el);
		// The parent's free list is copied, so sibling states each remove their own node.
		node.nodesUnmapped.addAll(parent.nodesUnmapped);
		if(mapnode != null)
		{
			node.GN = parent.GN + NodeEditCost(map.fromG1.getId(), map.fromG2.getId());//根据扩展的映射列表计算GN
			node.nodesUnmapped.remove(mapnode);//去掉刚刚映射的元素
		}
		else
			node.GN = parent.GN + NodeEditCost(map.fromG1.getId(), 0);
		node.GE = CalculateEdge(parent, map);
		node.H = CalculateH(searchsize, G1Nodes, node);
		node.F = node.GE + node.GN + node.H;
		node.parent = parent;
		
		// The leftover charge is added only once the mapping is complete, so only completed states
		// include it in F.
		if (node.ifcompleted(G1Size))
            node.F += Withdraw(G2Nodes, Searchings2, node);
		return node;
    }
    
	
	/**
	 * Charges one per free second-tree node plus one per edge that touches a free node. An edge
	 * counts for each G2Nodes or Searchings2 node with a non-zero relation whose father is free,
	 * and for each free node with a non-zero relation. Example: one free node with relation 1,
	 * whose father is not free and whose single child in G2Nodes has relation 1, gives 1 node + 2
	 * edges = 3.
	 */
	private  double Withdraw(ArrayList<AssociationNode> G2Nodes,ArrayList<AssociationNode> Searchings2, Node node)
    {
		int edgesleft = 0;
		
		for (int i = 0; i < G2Nodes.size(); i++)
        {
			boolean flag = false;
			for (int j = 0; j < node.nodesUnmapped.size(); j++)
            {
				if ((G2Nodes.get(i).getRelation() != 0)&&(G2Nodes.get(i).getFather().getId() == node.nodesUnmapped.get(j).getId()))
                {
					flag = true;
                    break; 
                }
            }
			if (flag) edgesleft++;
        }
		
	    for (int i = 0; i < Searchings2.size(); i++)  //一般情况下不存在剩余的有向边
        {
			boolean flag = false;
			for (int j = 0; j < node.nodesUnmapped.size(); j++)
            {
                if ((Searchings2.get(i).getRelation() != 0)&&(Searchings2.get(i).getFather().getId() == node.nodesUnmapped.get(j).getId()))
                {
                    flag = true;
                    break;
                }
            }
			if (flag) edgesleft++;
        }
		

		for (int i = 0; i < node.nodesUnmapped.size(); i++)//与未被映射点相连的有向边
        {
			if (node.nodesUnmapped.get(i).getRelation() != 0)
				edgesleft++;
        }
		int nodesleft = node.nodesUnmapped.size();//未被映射的点 
		return (double)nodesleft + edgesleft;	
       
    }
    
    //计算H值
	private  double CalculateH(int searchsize, ArrayList<AssociationNode> G1Nodes, Node node)
    {
		int G1Size = searchsize + G1Nodes.size();
		if (node.ifcompleted(G1Size))  return 0;

		int index = node.editlist.size() - searchsize;
		ArrayList<AssociationNode> nu = new ArrayList<AssociationNode>();
		ArrayList<AssociationNode> nodes1 = new ArrayList<AssociationNode>();
		// Copies are taken so the greedy removals below never touch the state or G1Nodes.
		nu.addAll(node.nodesUnmapped);
		nodes1.addAll(G1Nodes);
		double h = 0;
		
		int left = G1Nodes.size() - index;	
		// When free G2 nodes outnumber the remaining G1 nodes, each surplus G2 node costs 2. Each
		// remaining G1 node then takes its cheapest free G2 node, and that node is removed so it
		// is used once. Example: left 2 and nu 3 give 2 plus the two cheapest picks.
		if (left <= nu.size())
        {
            h += (2 * (nu.size() - left));
			for (int i = index; i < G1Nodes.size(); i++)   //未参与映射的节点中寻找最小替换代价
            {
				// 2 is the starting bound, so only a pair costing less than 2 is chosen.
				double min = 2;
				int indexj = -1;
				for (int j = 0; j < nu.size(); j++)
                {
					double cost = NodeEditCost(G1Nodes.get(i).getId(), nu.get(j).getId());
                    if (cost < min)
                    {
                        min = cost;
                        indexj = j; 
                    }
                }
				
				if (!(nu.size()==0))
                {
                    h += min;
					nu.remove(nu.get(indexj));//找到最小代价B'j,H合并计算了
                }

				
            }
        }
        else
        {
            // When free G2 nodes are fewer, each surplus G1 node costs 2, and each free G2 node
            // takes its cheapest remaining G1 node, removed by position from the copy nodes1.
            h += (2 * (left - nu.size()));
			for (int i = 0; i < nu.size(); i++)   //未参与映射的节点中寻找最小替换代价
            {
                double min = 2;
		        int indexj = -1;
                for (int j = index; j < nodes1.size(); j++)
                {
                    double cost = NodeEditCost(nodes1.get(j).getId(), nu.get(i).getId());
                    if (cost < min)
                    {
                        min = cost;
                        indexj = j; 
                    }
                }
				
				if (nodes1.size()>index)
                {
                    h += min;
					nodes1.remove(indexj);//找到最小代价B'j,H合并计算了
                }
            }
        }
		return h;
    }
   
	
    
    //初始化映射，计算GE
	private  Node Initialize(ArrayList<AssociationNode> nodes1 ,ArrayList<AssociationNode> nodes2)
    {
		ArrayList<Mapping> initList = new ArrayList<Mapping>();
		ArrayList<AssociationNode> paired = new ArrayList<AssociationNode>();
		// paired follows the order of nodes1, so position i of both lists holds the same id when
		// each id appears once in nodes2.
		for (AssociationNode n1 : nodes1)
			for (AssociationNode n2 : nodes2)
				if (n2.getId() == n1.getId())
					paired.add(n2);
		nodes2 = paired;
		int size = nodes1.size();      
		for (int i = 0; i < size; i++)
        {
			Mapping map = new Mapping(nodes1.get(i),nodes2.get(i));
            initList.add(map);
        }
		Node ini = new Node(initList);
		double GE = 0;
		// The edge cost is summed over every unordered entity pair, comparing the relation between
		// the pair in each tree; 3 entities give 3 comparisons.
		for (int i = 0; i < size-1; i++)   //计算映射后的边替换代价
        {
            for (int j = i + 1; j < size; j++)
            {
                GE += EdgeEditCost(FindEdge(nodes1.get(i),nodes1.get(j)), FindEdge(nodes2.get(i),nodes2.get(j)));
            }
        }
		ini.GE = GE;
		return ini;
    }
	
	/**
	 * Equal ids cost 0, and id2 == 0 marks deletion at cost 1. Otherwise the class distance is
	 * used, and a class unknown to it (distance -1) costs 1.
	 */
	private  double NodeEditCost(int id1, int id2) //计算节点替换代价
    {
        if (id1 == id2) 
        	return 0;
        
        if(id2 == 0) return 1;
       
        double distance = classDis.getDistance(id1, id2);
        return distance < 0 ? 1 : distance;      
        
        
    }
	private  double EdgeEditCost(int id1, int id2)//   id1和id2指：有向边的关系，如果替换和被替换的关系是相同则替换花费为0
	{
	    if(id1 == id2) 
	    	return 0;
	    return 1;
	}
    
	/**
	 * Adds to the parent's GE the edge cost between the new pair and each earlier pair. A null
	 * fromG2 makes the second-tree relation 0, so any non-zero first-tree relation to a deleted
	 * node costs 1.
	 */
	private  double CalculateEdge( Node parent, Mapping map)//参考Initialize
    {
		double GE = parent.GE;
		ArrayList<Mapping> parentel = parent.editlist;
		Iterator<Mapping> it = parentel.iterator();
		while(it.hasNext())
		{
			Mapping m = it.next();
			GE += EdgeEditCost(FindEdge(m.fromG1, map.fromG1), FindEdge(m.fromG2, map.fromG2));
		}
		return GE;
    }
	
	//判断两结点连通 父子关系为1，子父关系为-1，无直接关系为0
    private  int FindEdge(AssociationNode n1, AssociationNode n2)
    {
        if(n1 == null || n2 == null)
        	return 0;
        // When n1 is the child its own relation is returned; when n2 is the child its relation is
        // negated, so the value reads from n1's side.
        if (n1.getFather() != null && (n1.getFather().getId() == n2.getId() ))
        	return n1.getRelation(); 
        else if(n2.getFather() != null && (n1.getId() == n2.getFather().getId()))
        	return -1 * n2.getRelation();
        else 
        	return 0;

    }
	
	/**
	 * Scans linearly for the lowest F; because the test is <=, the last of several equal states
	 * wins. An empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public  Node MinF(List<Node> list)
    {
		Node min = list.get(0);
		for(int i = 0;i < list.size(); i ++)
        {
            if(list.get(i).F <= min.F)
            {
                min = list.get(i);
            }
        }
		return min;
    }
    
}

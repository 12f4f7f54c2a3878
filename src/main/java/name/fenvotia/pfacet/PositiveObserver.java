/*
 * Fetches stored query-entity sets from the database and reruns association finding on each set.
 * For each set it prints how many of the found trees use a single predicate and how many keep all
 * their predicates within one of two fixed clusters. getQueryEntities groups the id strings by
 * association number in a TreeMap, and main walks them in key order. Both tree checks read the
 * relation codes from each tree's canonical code through the configured RelationChecker.
 */
package name.fenvotia.pfacet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;
import name.fenvotia.evaluation.PatternMining;

/**
 * 统计每组查询实体找到的关联中，谓词完全相同的数量和谓词同属一个聚类的数量
 */
public class PositiveObserver {

	/**
	 * Selects only rows with association number 1000000, so the map built from it holds at most
	 * one key.
	 */
	public static final String sqlAT = "SELECT `query_entities`,`association_number` FROM `findingexperiment_artificial` " +
	"where " +
	"`association_number`=1000000 and `diameter`=4 and `running_strategy`='PRN_1' and `oracle_location`='Memory'" +
	" ORDER BY `association_number` asc;";
	
	/**
	 * Fixed predicate id sets; a tree's predicates must all fall within one of them for the tree
	 * to count as coherent.
	 */
	public static Set<Integer> clusterA = new HashSet<Integer>();
	public static Set<Integer> clusterB;
	static{
		clusterA.add(309);clusterA.add(443);clusterA.add(175);
		clusterB = new HashSet<Integer>();
		clusterB.add(236);clusterB.add(186);clusterB.add(535);clusterB.add(327);clusterB.add(10);
	}
	public static void main(String[] args) throws Exception
	{		
		Configuration conf = Configuration.loadConf();
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));

		OracleAgent oracleAgent = null;

		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		finder.thingId = conf.getThingId();		
		
		TreeMap<Integer, List<String>> queryEntityIdMap = getQueryEntities();
		RelationChecker checker = conf.getRelationChecker();
		for(Map.Entry<Integer, List<String>> entry : queryEntityIdMap.entrySet())
		{
			List<String> queryEntityIdList = entry.getValue();
			for(String ids : queryEntityIdList)
			{
				int[] queryEntityIds = PatternMining.transformQueryEntityIds(ids);
				// Runs with the BSC strategy, a null oracle agent and 4, the same value as the
				// diameter filter in sqlAT.
				List<AssociationTree> trees =finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, oracleAgent, 4, queryEntityIds);
				int identicalCount = 0;
				int coherentCount = 0;
				for(AssociationTree tree : trees)
				{
					if(isIdenticalPredicates(tree, checker))
					{
						identicalCount++;
					}
					if(isPredicatesCoherent(tree, checker))
					{
						coherentCount++;
					}
				}
				System.out.println("相同关系:" + identicalCount + "/" + trees.size() + "  内聚关系:" + coherentCount + "/" + trees.size());
			}
		}
	}
	
	public static boolean isIdenticalPredicates(AssociationTree tree, RelationChecker checker)
	{
		List<Integer> codes = tree.getCanonicalCode();
		Set<Integer> predicatesSet = new HashSet<Integer>();
		for(Integer i : codes)
		{
			if(checker.isIdRelation(i))
			{
				predicatesSet.add(i);
			}
		}
		// Duplicates collapse in the set, so a tree whose edges all carry one predicate counts; a
		// tree with no relation codes gives size 0 and does not count.
		if(predicatesSet.size() == 1)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isPredicatesCoherent(AssociationTree tree, RelationChecker checker)
	{
		List<Integer> codes = tree.getCanonicalCode();
		Set<Integer> predicatesSet = new HashSet<Integer>();
		for(Integer i : codes)
		{
			if(checker.isIdRelation(i))
			{
				predicatesSet.add(i);
			}
		}
		// An empty predicate set is contained in both clusters, so a tree without relation codes
		// counts as coherent.
		if(clusterA.containsAll(predicatesSet) || clusterB.containsAll(predicatesSet))
		{
			return true;
		}
		return false;
	}
	public static TreeMap<Integer,List<String>> getQueryEntities() throws Exception
	{
		TreeMap<Integer, List<String>> result = new TreeMap<Integer, List<String>>();
		Connection conn = DbUtils.newInstance().getConnectin();
		PreparedStatement pstmt = conn.prepareStatement(sqlAT);
		ResultSet rs = pstmt.executeQuery();
		while(rs.next())
		{
			String queryEntityIds = rs.getString(1);
			Integer associationNumber = rs.getInt(2);
		
			// Creates the list the first time a key appears; putting it back on every row is
			// harmless since it is the same list.
			List<String> queryEntityIdList = result.get(associationNumber);
			if(queryEntityIdList == null)
			{
				queryEntityIdList = new ArrayList<String>();
			}
			queryEntityIdList.add(queryEntityIds);
			result.put(associationNumber, queryEntityIdList);
		}
		rs.close();
		pstmt.close();
		conn.close();
		return result;
	}
}

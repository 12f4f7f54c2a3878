/*
 * Measures and prints the median running times of association pattern mining, grouped by how many
 * query entities an association set has. main loads the per-instance type lists from a file under
 * args[0], reads the query entity sets from the database and builds an in-memory graph from
 * args[0]. It then goes through the groups in ascending key order and passes each id string
 * through transformQueryEntityIds into getExperimentTimeCost. getExperimentTimeCost runs the
 * association search, sets the shared static tau from the result size, then times five rounds.
 * Each group prints one CSV line of averaged medians, and the run ends with "end".
 */
package name.fenvotia.algbeta;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationFinder;
import name.fenvotia.alg.DBPediaRelationChecker;
import name.fenvotia.alg.LinkedMDBRelationChecker;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class ExperimentMain3Beta {
	// support
	public static int tau = 2;
	
	public static void main(String[] args) throws Exception {
		// getInstanceTypeMap, 从文件载入点和点对应的类型信息.
		Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(
				new FileInputStream(args[0] + "/typeInfos.txt"));

		// 获取验证点集合
		HashMap<Integer, List<String>> queryEntityIdMap = getQueryEntities();

		// 获取关系图
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(args[0], true));
		// 获取Oracle
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		
		// 获取关联查找算法对象
		AssociationFinder finder = new AssociationFinder();
		// The pruning strategy is set once here and shared by every call to runAlg below, because
		// the same finder is reused for all query sets.
		finder.setRuningStrategy(PruningStrategy.PRN_1);

		// 获取实体关系检查对象(该对象将用于关联属性抽象)
		RelationChecker checker = null;
		// The choice of relation checker and of finder.thingId depends only on an exact string
		// match of args[0]. Any other directory falls into the DBPedia branch.
		if (args[0].equals("C:\\Users\\alice\\Desktop\\LinkedDBM")) {
			checker = new LinkedMDBRelationChecker();
			finder.thingId = 1327071;
		} else {
			// dbpedia
			checker = new DBPediaRelationChecker();
			finder.thingId = 4338777;
		}

		HashMap<Integer, double[]> timeCostMap = new HashMap<Integer, double[]>();
		List<Map.Entry<Integer, List<String>>> entryList = new ArrayList<Map.Entry<Integer, List<String>>>();
		entryList.addAll(queryEntityIdMap.entrySet());
		// 对验证集合按照关联点数目排序.
		Collections.sort(entryList, new Comparator<Map.Entry<Integer, List<String>>>() {
			@Override
			public int compare(Map.Entry<Integer, List<String>> o1, Map.Entry<Integer, List<String>> o2) {
				// The comparator sorts groups by association count in ascending order, so the
				// printed lines run from small to large sets. HashMap iteration order alone would
				// not guarantee this.
				return o1.getKey() - o2.getKey();
			}
		});
		System.out.println("size:" + entryList.size());
		// 以下程序运行验证集合中的每个关联点集合经过不同算法的时间花费.
		for (Map.Entry<Integer, List<String>> entry : entryList) {
			// 关联点集合数目
			int associationNumber = entry.getKey();
			List<String> queryEntityIdList = entry.getValue();

			// 以下三个坐标表示：
			// 1 划分并进行子组关键点查找的时间花费
			// 2 不划分直接进行子组关键点查找的时间花费
			// 3 直接所有节点查找的时间花费
			double[] avgTimeCost = { 0, 0, 0 };
			for (String ids : queryEntityIdList) {
				int[] queryEntityIds = transformQueryEntityIds(ids);
				long[] timeCost = getExperimentTimeCost(finder, graphAgent, oracleAgent, queryEntityIds, typeInfos,
						checker);
				avgTimeCost[0] += timeCost[0];
				avgTimeCost[1] += timeCost[1];
				avgTimeCost[2] += timeCost[2];
			}
			// The divisor is never zero, because getQueryEntities creates a group only when it
			// adds a first id string to it.
			avgTimeCost[0] /= queryEntityIdList.size();
			avgTimeCost[1] /= queryEntityIdList.size();
			avgTimeCost[2] /= queryEntityIdList.size();
			timeCostMap.put(associationNumber, avgTimeCost);
			System.out.println(associationNumber + "," + avgTimeCost[0] + "," + avgTimeCost[1] + "," + avgTimeCost[2]);
		}
		System.out.println("end");
	}

	/**
	 * 运行划分，相同属性直接运行等算法的时间.
	 * 
	 * @return 返回运行过程中的时间花费(五次运行的中位数)
	 */
	private static long[] getExperimentTimeCost(AssociationFinder finder, GraphAgent graphAgent,
			OracleAgent oracleAgent, int[] queryEntityIds, Map<Integer, ArrayList<Integer>> typeInfos,
			RelationChecker checker) {
		ArrayList<Integer> queryEntityIdsList = new ArrayList<Integer>();
		for (int id : queryEntityIds)
			queryEntityIdsList.add(id);

		// 运行关联查找
		Set<ValidAssociationTree> associations = finder.runAlg(graphAgent, oracleAgent, 4, queryEntityIds);

		// Here tau is 10% of the association count, rounded down, with a floor of 1. For example,
		// 25 associations give floor(2.5)=2, and 7 associations give 0, which is raised to 1.
		tau = (int) Math.floor(associations.size() * 0.1);
		tau = tau < 1 ? 1 : tau;

		ArrayList<Long> timeCostListPartition = new ArrayList<Long>();
		ArrayList<Long> timeCostListSubGroupKey = new ArrayList<Long>();
		ArrayList<Long> timeCostListAll = new ArrayList<Long>();
		// Five rounds give an odd-sized sample, so the middle element after sorting is a true
		// median.
		for (int i = 0; i < 5; i++) {
			long currTime = System.currentTimeMillis();
			// Each call gets a fresh iterator, because one call exhausts the iterator it is given.
			// The first timing brackets only frequentAssociationPatternV2.
			finder.frequentAssociationPatternV2(associations.iterator(), tau, typeInfos, queryEntityIdsList, checker);
			long lastTime = System.currentTimeMillis();
			finder.frequentAssociationPattern(associations.iterator(), tau, typeInfos, queryEntityIdsList, checker);
			long secondTime = System.currentTimeMillis();
			timeCostListPartition.add(lastTime - currTime);
			// This static field is read after both calls in the round and is recorded as that
			// round's subgroup-key cost.
			timeCostListSubGroupKey.add(AssociationFinder.subgroupKeyTimeCostFinal);
			timeCostListAll.add(secondTime - lastTime);
		}
		Collections.sort(timeCostListPartition);
		Collections.sort(timeCostListSubGroupKey);
		Collections.sort(timeCostListAll);
		long[] result = new long[3];
		// Index 2 of the five sorted values is the median, so one unusually slow or fast round
		// does not skew the result.
		result[0] = timeCostListPartition.get(2);
		result[1] = timeCostListSubGroupKey.get(2);
		result[2] = timeCostListAll.get(2);
		return result;
	}

	/**
	 * getInstanceTypeMap, 从文件载入点和点对应的类型信息.
	 */
	public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream is) throws Exception {
		Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		while ((line = br.readLine()) != null) {
			// Each line must hold at least two space-separated integers, the instance id first and
			// the type id second. Tokens after the second are ignored, and a shorter line throws.
			String[] parts = line.split(" ");
			Integer instance = Integer.valueOf(parts[0]);
			Integer type = Integer.valueOf(parts[1]);
			ArrayList<Integer> instanceTypes = map.get(instance);
			if (instanceTypes == null)
				instanceTypes = new ArrayList<Integer>();
			instanceTypes.add(type);
			// Putting the list back is needed only for new instances. For an instance already
			// seen, this replaces the entry with the same list, so an instance listed several
			// times collects all of its types.
			map.put(instance, instanceTypes);
		}
		return map;
	}

	/**
	 * 获取验证所用的关联点集合.
	 */
	public static HashMap<Integer, List<String>> getQueryEntities() throws Exception {
		HashMap<Integer, List<String>> result = new HashMap<Integer, List<String>>();
		Connection conn = DbUtils.newInstance().getConnectin();
		PreparedStatement pstmt = conn
				.prepareStatement("SELECT `query_entity_ids`,`association_number`"
						+ " FROM `experiment1`" + " where `association_number`>1" + " and `delta`=4"
						+ " ORDER BY `association_number` asc;");
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String queryEntityIds = rs.getString(1);
			// Rows arrive in ascending association_number order. Ids with the same count are
			// appended to that count's list in row order.
			Integer associationNumber = rs.getInt(2);
			List<String> queryEntityIdList = result.get(associationNumber);
			if (queryEntityIdList == null)
				queryEntityIdList = new ArrayList<String>();
			queryEntityIdList.add(queryEntityIds);
			result.put(associationNumber, queryEntityIdList);
		}
		rs.close();
		pstmt.close();
		conn.close();
		return result;
	}

	/**
	 * 用来将数据库中的string类型的索引转为int数组索引表示.
	 */
	public static int[] transformQueryEntityIds(String ids) {
		// The string is split on commas, so "3,17,42" yields {3,17,42}. Spaces or an empty field
		// make parseInt throw.
		String[] parts = ids.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i]);
		return result;
	}
}

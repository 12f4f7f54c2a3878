package name.fenvotia.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import name.fenvotia.beans.DistanceCacheBean;
import name.fenvotia.db.OracleIndexDAO;
import name.fenvotia.oracle.DefaultOracle;
import name.fenvotia.oracle.VDPair;

/**
 * Answers from the oracle stored in the database (see db.OracleIndexDAO): the vertex mapping and
 * ranks are read once, the two label lists of a pair on each cache miss. Answers are cached per
 * source in a DistanceCacheBean until clearCache. The static counters total the queries and the
 * misses of every instance in the process.
 */
public class DatabaseOracleAgent implements OracleAgent {

	public static int distanceCacheBeanCallTime = 0;
	public static int distanceCacheBeanMissTime = 0;

	private int[] graph_map_fun;
	private int[] rank;
	private HashMap<Integer, DistanceCacheBean> cache = new HashMap<Integer, DistanceCacheBean>();

	public DatabaseOracleAgent() {
		try {
			graph_map_fun = OracleIndexDAO.loadArrayFromDataBase("oracle_graph_map");
			rank = OracleIndexDAO.loadArrayFromDataBase("oracle_rank");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int queryDistance(int source, int target) {
		distanceCacheBeanCallTime++;
		DistanceCacheBean bean = cache.get(source);
		if (bean == null) {
			bean = new DistanceCacheBean();
			bean.setKey(source);
			bean.setDistanceMap(new HashMap<Integer, Integer>());
			cache.put(source, bean);
		}
		Integer distance = bean.getDistanceMap().get(target);
		if (distance == null) {
			distanceCacheBeanMissTime++;
			distance = (int) query(source, target);
			bean.getDistanceMap().put(target, distance);
		}
		return distance;
	}

	private byte query(int source, int target) {
		int v1 = Arrays.binarySearch(graph_map_fun, source);
		int v2 = Arrays.binarySearch(graph_map_fun, target);
		if (v1 < 0 || v2 < 0)
			return 100;
		try {
			ArrayList<VDPair> label1 = OracleIndexDAO.loadListIndexBeanFromDataBase(rank[v1]);
			ArrayList<VDPair> label2 = OracleIndexDAO.loadListIndexBeanFromDataBase(rank[v2]);
			return DefaultOracle.query(label1, label2);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void clearCache() {
		cache.clear();
	}
}

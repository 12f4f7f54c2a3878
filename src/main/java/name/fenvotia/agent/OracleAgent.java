package name.fenvotia.agent;

/**
 * Undirected hop distance between two vertices: 0 to itself, 100 when unreachable or unknown.
 */
public interface OracleAgent {

	int queryDistance(int source, int target);

	void clearCache();
}

/*
 * Supplies in-degree and out-degree counts for a vertex id.
 */
package name.minetix.rank;

public interface DatabaseDegreeProxy {
	public int getIndegree(int vertex);
	public int getOutDegree(int vertex);
}

// Stand-in for an outside graph edit distance toolkit that no package registry serves.
// Only the members that this project calls; written from those callers.
package util;

/**
 * Exact graph edit distance by depth-first branch and bound over node mappings: each node of the
 * first graph is substituted by a still free node of the second or deleted, and the free nodes
 * left over are inserted. Edge costs follow from the mapping. Meant for small graphs; the beam
 * argument is not used (the search is always exact) and no edit path is output.
 */
public class EditDistance {
	private boolean undirected;

	private Graph g1;
	private Graph g2;
	private CostFunction cf;
	private int[] map;
	private boolean[] used;
	private double best;
	private double[][] substitution;

	public EditDistance(int undirected, int outputEditPath) {
		this.undirected = undirected == 1;
	}

	public double getEditDistance(Graph g1, Graph g2, CostFunction cf, int beam) {
		this.g1 = g1;
		this.g2 = g2;
		this.cf = cf;
		map = new int[g1.size()];
		used = new boolean[g2.size()];
		best = Double.MAX_VALUE;
		substitution = new double[g1.size()][g2.size()];
		for (int i = 0; i < g1.size(); i++) {
			for (int t = 0; t < g2.size(); t++) {
				substitution[i][t] = cf.nodeSubstitution(g1.get(i), g2.get(t));
			}
		}
		search(0, 0, 0);
		return best;
	}

	// map[k] is the G2 position of G1 node k, or -1 when it is deleted.
	private void search(int k, int mapped, double cost) {
		if (cost + bound(k, mapped) >= best) {
			return;
		}
		if (k == g1.size()) {
			best = Math.min(best, cost + insertions());
			return;
		}
		// substitutions are tried before the deletion, so they give a bound first
		for (int t = 0; t < g2.size(); t++) {
			if (used[t]) {
				continue;
			}
			map[k] = t;
			used[t] = true;
			search(k + 1, mapped + 1, cost + substitution[k][t] + edgeCosts(k));
			used[t] = false;
		}
		map[k] = -1;
		search(k + 1, mapped, cost + cf.nodeDeletion() + edgeCosts(k));
	}

	// A lower bound of the node costs still to come: the larger of the unmatched count, and of
	// the cheapest edit of each remaining G1 node and of each free G2 node taken alone.
	private double bound(int k, int mapped) {
		double count = Math.abs((g1.size() - k) - (g2.size() - mapped)) * cf.nodeDeletion();
		double sum1 = 0;
		double sum2 = 0;
		for (int i = k; i < g1.size(); i++) {
			double min = cf.nodeDeletion();
			for (int t = 0; t < g2.size(); t++) {
				if (!used[t]) {
					min = Math.min(min, substitution[i][t]);
				}
			}
			sum1 += min;
		}
		for (int t = 0; t < g2.size(); t++) {
			if (!used[t]) {
				double min = cf.nodeDeletion();
				for (int i = k; i < g1.size(); i++) {
					min = Math.min(min, substitution[i][t]);
				}
				sum2 += min;
			}
		}
		return Math.max(count, Math.max(sum1, sum2)) + edgeBound(k);
	}

	// The G1 edges touching a node from k on can only meet G2 edges touching a free node, one to
	// one, so the difference of their numbers is a lower bound of the edges to delete or insert.
	private double edgeBound(int k) {
		int edges1 = 0;
		int edges2 = 0;
		for (int a = 0; a < g1.size(); a++) {
			for (int b = undirected ? a + 1 : 0; b < g1.size(); b++) {
				if (b != a && (a >= k || b >= k) && g1.edge(a, b) != null) {
					edges1++;
				}
			}
		}
		for (int a = 0; a < g2.size(); a++) {
			for (int b = undirected ? a + 1 : 0; b < g2.size(); b++) {
				if (b != a && (!used[a] || !used[b]) && g2.edge(a, b) != null) {
					edges2++;
				}
			}
		}
		return Math.abs(edges1 - edges2) * cf.edgeDeletion();
	}

	// Costs of the edges between G1 node k and the G1 nodes before it.
	private double edgeCosts(int k) {
		double cost = 0;
		for (int j = 0; j < k; j++) {
			cost += pairCost(g1.edge(j, k), map[j] < 0 || map[k] < 0 ? null : g2.edge(map[j], map[k]));
			if (!undirected) {
				cost += pairCost(g1.edge(k, j), map[j] < 0 || map[k] < 0 ? null : g2.edge(map[k], map[j]));
			}
		}
		return cost;
	}

	private double pairCost(Edge e1, Edge e2) {
		if (e1 == null && e2 == null) {
			return 0;
		}
		if (e1 == null || e2 == null) {
			return cf.edgeDeletion();
		}
		return cf.edgeSubstitution(e1, e2);
	}

	// Free G2 nodes and the G2 edges touching them are inserted.
	private double insertions() {
		double cost = 0;
		for (int a = 0; a < g2.size(); a++) {
			if (!used[a]) {
				cost += cf.nodeDeletion();
			}
			for (int b = undirected ? a + 1 : 0; b < g2.size(); b++) {
				if (b != a && (!used[a] || !used[b]) && g2.edge(a, b) != null) {
					cost += cf.edgeDeletion();
				}
			}
		}
		return cost;
	}
}

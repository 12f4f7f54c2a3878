// Stand-in for an outside graph edit distance toolkit that no package registry serves.
// Only the members that this project calls; written from those callers.
package util;

/**
 * Edit costs. Deleting or inserting a node costs alpha * node, an edge (1 - alpha) * edge.
 * Substituting costs the same weight times the attribute difference: per attribute a value c,
 * "discrete" gives mu if the two values are equal and nu otherwise, "equality" gives 0 or 1.
 * The values are combined as the product of importance * c when multiply is 1, otherwise as
 * (sum of importance * c^p)^(1/p) with p the squareRoot argument.
 */
public class CostFunction {
	private double node;
	private double edge;
	private double alpha;
	private String[] nodeAttributes;
	private String[] nodeCostTypes;
	private double[] nodeAttrImportance;
	private String[] edgeAttributes;
	private String[] edgeCostTypes;
	private double[] edgeAttrImportance;
	private double squareRootNodeCosts;
	private int multiplyNodeCosts;
	private double squareRootEdgeCosts;
	private int multiplyEdgeCosts;
	private double[] nodeCostMu;
	private double[] nodeCostNu;

	public CostFunction(double node, double edge, double alpha,
			String[] nodeAttributes, String[] nodeCostTypes, double[] nodeAttrImportance,
			String[] edgeAttributes, String[] edgeCostTypes, double[] edgeAttrImportance,
			double squareRootNodeCosts, int multiplyNodeCosts, double squareRootEdgeCosts,
			int multiplyEdgeCosts, double[] nodeCostMu, double[] nodeCostNu) {
		this.node = node;
		this.edge = edge;
		this.alpha = alpha;
		this.nodeAttributes = nodeAttributes;
		this.nodeCostTypes = nodeCostTypes;
		this.nodeAttrImportance = nodeAttrImportance;
		this.edgeAttributes = edgeAttributes;
		this.edgeCostTypes = edgeCostTypes;
		this.edgeAttrImportance = edgeAttrImportance;
		this.squareRootNodeCosts = squareRootNodeCosts;
		this.multiplyNodeCosts = multiplyNodeCosts;
		this.squareRootEdgeCosts = squareRootEdgeCosts;
		this.multiplyEdgeCosts = multiplyEdgeCosts;
		this.nodeCostMu = nodeCostMu;
		this.nodeCostNu = nodeCostNu;
	}

	double nodeDeletion() {
		return alpha * node;
	}

	double edgeDeletion() {
		return (1 - alpha) * edge;
	}

	double nodeSubstitution(Node n1, Node n2) {
		double[] c = new double[nodeAttributes.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = attributeCost(nodeCostTypes[i], n1.get(nodeAttributes[i]), n2.get(nodeAttributes[i]),
					nodeCostMu[i], nodeCostNu[i]);
		}
		return nodeDeletion() * combine(c, nodeAttrImportance, multiplyNodeCosts, squareRootNodeCosts);
	}

	double edgeSubstitution(Edge e1, Edge e2) {
		double[] c = new double[edgeAttributes.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = attributeCost(edgeCostTypes[i], e1.get(edgeAttributes[i]), e2.get(edgeAttributes[i]), 0, 1);
		}
		return edgeDeletion() * combine(c, edgeAttrImportance, multiplyEdgeCosts, squareRootEdgeCosts);
	}

	private static double attributeCost(String type, String v1, String v2, double mu, double nu) {
		boolean equal = v1 == null ? v2 == null : v1.equals(v2);
		if ("discrete".equals(type)) {
			return equal ? mu : nu;
		}
		return equal ? 0 : 1;
	}

	private static double combine(double[] c, double[] importance, int multiply, double p) {
		if (multiply == 1) {
			double product = 1;
			for (int i = 0; i < c.length; i++) {
				product *= importance[i] * c[i];
			}
			return product;
		}
		double sum = 0;
		for (int i = 0; i < c.length; i++) {
			sum += importance[i] * Math.pow(c[i], p);
		}
		return Math.pow(sum, 1 / p);
	}
}

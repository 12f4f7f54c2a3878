package name.fenvotia.beans;

/**
 * A labelled edge of the knowledge graph. Equality is identity, so that parallel edges between the
 * same pair of vertices stay distinct in a multigraph.
 */
public class IntegerEdge {

	private int source;
	private int target;
	private int edge;

	public IntegerEdge(int source, int target, int edge) {
		this.source = source;
		this.target = target;
		this.edge = edge;
	}

	public int getSource() {
		return source;
	}

	public int getTarget() {
		return target;
	}

	public int getEdge() {
		return edge;
	}

	@Override
	public String toString() {
		return source + " " + target + " " + edge;
	}
}

package name.fenvotia.oracle;

import org.jgrapht.graph.DefaultEdge;

/**
 * Unlabelled edge of the undirected graph that MenmoryGraphManager loads, with public ends.
 */
public class EdgePairs extends DefaultEdge {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getSource() {
		return super.getSource();
	}

	@Override
	public Object getTarget() {
		return super.getTarget();
	}
}

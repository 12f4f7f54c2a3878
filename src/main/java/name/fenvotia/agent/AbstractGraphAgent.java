package name.fenvotia.agent;

import java.util.List;

/**
 * Common supertype of the graph agents, so that either one can stand where the other does.
 */
public abstract class AbstractGraphAgent implements GraphAgent {

	@Override
	public abstract List<int[]> getNeighborInfo(int v);
}

package name.fenvotia.agent;

import java.util.List;

/**
 * Gives the neighbours of a vertex: {neighbour, +label} for each out-edge and {neighbour, -label}
 * for each in-edge.
 */
public interface GraphAgent {

	List<int[]> getNeighborInfo(int v);
}

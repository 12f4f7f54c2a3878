/*
 * Contract for a distance between two patterns, given the query entities.
 */
package name.fenvotia.mps;

import java.util.List;

public interface PatternDistance {
	double getDistance(List<Integer> queryEntites, List<Integer> patternA, List<Integer> patternB);
}

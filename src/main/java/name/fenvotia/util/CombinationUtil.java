package name.fenvotia.util;

import java.util.ArrayList;
import java.util.List;

public class CombinationUtil {

	/**
	 * The Cartesian product: every list that takes one element from each input list, in order.
	 * An empty input list gives no combination.
	 */
	public static <T> List<List<T>> getCombinateResult(List<List<T>> lists) {
		if (lists == null || lists.isEmpty())
			throw new IllegalArgumentException("no list to combine");
		List<List<T>> result = new ArrayList<List<T>>();
		result.add(new ArrayList<T>());
		for (List<T> list : lists) {
			List<List<T>> next = new ArrayList<List<T>>();
			for (List<T> prefix : result) {
				for (T element : list) {
					List<T> combination = new ArrayList<T>(prefix);
					combination.add(element);
					next.add(combination);
				}
			}
			result = next;
		}
		return result;
	}
}

/*
 * Pairs a pattern's canonical code with its supporting trees; bitSet and priority are public and
 * set by callers, and cmp sorts pairs by descending priority.
 */
package name.fenvotia.beans;

import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

import name.fenvotia.alg.AssociationTree;

/**
 * A frequent pattern: key is the pattern's canonical code, value its supporting trees.
 */
public class PairBean {

	/**
	 * Higher priority first.
	 */
	public static Comparator<PairBean> cmp = new Comparator<PairBean>() {
		public int compare(PairBean o1, PairBean o2) {
			// The arguments are swapped so larger priorities sort first; Double.compare ranks NaN
			// above every number, so NaN priorities come first.
			return Double.compare(o2.priority, o1.priority);
		}
	};

	private List<Integer> key;
	private List<AssociationTree> value;
	public BitSet bitSet;
	public double priority;

	public PairBean(List<Integer> key, List<AssociationTree> value) {
		this.key = key;
		this.value = value;
	}

	public List<Integer> getKey() {
		return key;
	}

	public List<AssociationTree> getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "PairBean [key=" + key + ", support=" + value.size() + ", priority=" + priority + "]";
	}
}

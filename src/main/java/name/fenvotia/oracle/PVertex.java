package name.fenvotia.oracle;

import java.util.Comparator;

/**
 * A vertex reached from the query entity with index svid, with a search priority.
 */
public class PVertex {

	/**
	 * Higher priority first, ties by smaller vid, then smaller svid.
	 */
	public static Comparator<PVertex> cmp = new Comparator<PVertex>() {
		public int compare(PVertex v1, PVertex v2) {
			if (v1.priority > v2.priority) return -1;
			else if (v1.priority < v2.priority) return 1;
			else if (v1.vid != v2.vid) return Integer.compare(v1.vid, v2.vid);
			else return Integer.compare(v1.svid, v2.svid);
		}
	};

	public int vid;
	public int svid;
	public double priority;

	public PVertex(int vid, int svid, double priority) {
		this.vid = vid;
		this.svid = svid;
		this.priority = priority;
	}
}

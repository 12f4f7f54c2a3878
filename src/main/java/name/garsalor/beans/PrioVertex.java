/*
 * Pairs a vertex id with a priority and orders such pairs so the highest priority comes first,
 * with ties going to the smaller id.
 */
package name.garsalor.beans;

import java.util.Comparator;

public class PrioVertex {
	/**
	 * Returns 0 only when both priority and id match, so (vid 3, 0.9) sorts before (vid 1, 0.5).
	 */
	public static Comparator<PrioVertex> cmp = new Comparator<PrioVertex>() {
		public int compare(PrioVertex v1, PrioVertex v2) {
			if (v1.priority > v2.priority) return -1;
			else if (v1.priority < v2.priority) return 1;
			else if (v1.vid < v2.vid) return -1;
			else if (v1.vid > v2.vid) return 1;
			else return 0;
		}
	};
	public int vid;
	public double priority;

	public PrioVertex() {
	}

	public PrioVertex(int vid, double priority) {
		this.vid = vid;
		this.priority = priority;
	}
	
	public PrioVertex clone() {
		return new PrioVertex(this.vid, this.priority);
	}

}

package name.fenvotia.alg;

import java.util.ArrayList;

/**
 * The query entity ids of a command line, as a list and as an array in the same order.
 */
public class Arguments {

	public ArrayList<Integer> list;
	public int[] array;

	public Arguments(ArrayList<Integer> list, int[] array) {
		this.list = list;
		this.array = array;
	}
}

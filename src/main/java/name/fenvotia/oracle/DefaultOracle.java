package name.fenvotia.oracle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 2-hop label distance oracle read from plain text files in one folder:
 * graph_map_fun.txt holds the graph's vertex ids in ascending order, one a line (line i is the
 * vertex with internal number i); rank.txt holds the rank of internal vertex i on line i;
 * index.txt holds, on line r, the label of the vertex of rank r as "hub distance" pairs with
 * hubs given by rank in ascending order. Query is the undirected hop distance: 0 to itself and
 * 100 when the two are not connected or either id is unknown.
 */
public class DefaultOracle extends AbstractOracle {

	public int[] graph_map_fun;
	public int[] rank;
	public int[] inv;
	public ArrayList<ArrayList<VDPair>> index;

	public void LoadIndex(String path) {
		try {
			graph_map_fun = readInts(path + "/graph_map_fun.txt");
			rank = readInts(path + "/rank.txt");
			inv = new int[rank.length];
			for (int v = 0; v < rank.length; v++) {
				inv[rank[v]] = v;
			}
			index = new ArrayList<ArrayList<VDPair>>();
			BufferedReader reader = new BufferedReader(new FileReader(path + "/index.txt"));
			String line;
			while ((line = reader.readLine()) != null) {
				ArrayList<VDPair> list = new ArrayList<VDPair>();
				String[] temp = line.trim().split(" +");
				for (int i = 0; i + 1 < temp.length; i += 2) {
					list.add(VDPair.getVDPair(Integer.parseInt(temp[i]), Byte.parseByte(temp[i + 1])));
				}
				index.add(list);
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static int[] readInts(String file) throws IOException {
		ArrayList<Integer> values = new ArrayList<Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			values.add(Integer.parseInt(line.trim()));
		}
		reader.close();
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	@Override
	public byte Query(int e1, int e2) {
		int v1 = Arrays.binarySearch(graph_map_fun, e1);
		int v2 = Arrays.binarySearch(graph_map_fun, e2);
		if (v1 < 0 || v2 < 0)
			return 100;
		return query(index.get(rank[v1]), index.get(rank[v2]));
	}

	/**
	 * The least d1+d2 over the hubs the two labels share, 100 when they share none or the least
	 * sum is over 100. Both labels must be sorted by hub.
	 */
	public static byte query(List<VDPair> label1, List<VDPair> label2) {
		int distance = 100;
		int i = 0, j = 0;
		while (i < label1.size() && j < label2.size()) {
			VDPair p1 = label1.get(i);
			VDPair p2 = label2.get(j);
			if (p1.first == p2.first) {
				distance = Math.min(distance, p1.second + p2.second);
				i++;
				j++;
			} else if (p1.first < p2.first) {
				i++;
			} else {
				j++;
			}
		}
		return (byte) distance;
	}
}

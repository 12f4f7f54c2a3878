/*
 * Builds five query files from QueryPairs.csv. Each line of URIs becomes a group of database ids,
 * and only groups with at least six distinct ids are kept. For i from 1 to 5, each group is cut
 * down at random to i + 1 entities, always keeping the entity at position 0, and the groups are
 * written to LinkedMDBArtificialQuery{i}.txt.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import name.fenvotia.db.DBAgent;

public class LinkedMDBArtificialQuery {

	public static void main(String[] args) throws Exception {
		Random rand = new Random();
		List<List<Integer>> queryPairs = loadQueryIdPairs();
		for(List<Integer> group:queryPairs){
			System.out.println(group.toString());
		}
		for (int i = 1; i < 6; i++) {
			// Each i works on a fresh copy of the full groups, so the cuts made for one file never
			// carry over to the next.
			List<List<Integer>> totalGroupsCopy = CopyList(queryPairs);
			StringBuffer sb = new StringBuffer();
			// keep the first entity and drop random others until i + 1 remain
			for (List<Integer> group : totalGroupsCopy) {
				// The random index is shifted by one so position 0 is never removed; a group of 8
				// with i = 2 loses 5 random entities.
				while (group.size() > i + 1) {
					int index = rand.nextInt(group.size() - 1);
					group.remove(index + 1);
				}
			}
			FileWriter fw = new FileWriter("src/LinkedMDBArtificialQuery" + i + ".txt");
			for (List<Integer> group : totalGroupsCopy) {
				sb.append(DbpediaQueryPairsGenerator.join(group, ","));
			}
			fw.write(sb.toString());
			fw.flush();
			fw.close();
		}
	}

	private static List<List<Integer>> CopyList(List<List<Integer>> totalGroups) {
		List<List<Integer>> result = new ArrayList<>(totalGroups.size());
		for (List<Integer> list : totalGroups) {
			List<Integer> listCopy = new ArrayList<>(list);
			result.add(listCopy);
		}
		return result;
	}

	
	public static List<List<Integer>> loadQueryIdPairs() throws Exception {
		DBAgent dbAgent = DBAgent.getInstance();
		List<List<Integer>> result = new ArrayList<>();
		BufferedReader br = new BufferedReader(new FileReader("src/QueryPairs.csv"));
		String line = "";
		while (null != (line = br.readLine())) {
			String[] ss = line.split(",");
			// The HashSet drops duplicate ids and URIs with no id, and the order of the resulting
			// list comes from the set rather than the CSV, so the kept first entity is the set's
			// first.
			HashSet<Integer> group = new HashSet<>();
			for(String uri:ss){
				Integer id = dbAgent.getId(uri);
				if(id!=null){
					group.add(id);
				}
			}
			// Six is the minimum because the i = 5 file needs six entities per group; shorter
			// lines are printed and skipped.
			if(group.size()>=6){
				result.add(new ArrayList<Integer>(group));
			}else{
				System.out.println(line);
			}
		}
		br.close();
		return result;
	}
}

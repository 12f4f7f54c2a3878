/*
 * Builds artificial query files of growing size from the id groups in finalList.txt. main parses
 * each comma-separated line into a set, so duplicate ids collapse, and keeps only sets of at least
 * six ids. For i from 1 to 5 it trims a copy of every kept group to i+1 ids and writes
 * DBPediaArtificialQuery<i>.txt, one comma-joined group per line.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class DBPediaArtificialQuery {
	public static void main(String[] args) throws Exception{
		Random rand = new Random();
		List<HashSet<Integer>> totalGroups = new ArrayList<HashSet<Integer>>();
		BufferedReader br = new BufferedReader(new FileReader("src/finalList.txt"));
		String line = "";
		while( (line = br.readLine())!=null ){
			String[] ss = line.split(",");
			HashSet<Integer> group = new HashSet<Integer>();
			for(String id:ss){
				group.add(Integer.valueOf(id));
			}
			// Six ids cover the largest file, i=5, which needs i+1 = 6; smaller sets are only
			// printed.
			if ( (group.size()>=(2+4)) ){
				totalGroups.add(group);
			}else{
				System.out.println(group.toString());
			}
		}
		br.close();
		for (int i=1;i<6;i++){
			// Takes a fresh copy for each i, so every file trims the full groups rather than
			// groups already trimmed for a smaller i.
			List<List<Integer>> totalGroupsCopy = CopyList(totalGroups);
			StringBuffer sb = new StringBuffer();
			// keep the first entity and randomly drop others until i+1 remain
			for(List<Integer> group: totalGroupsCopy){
				while (group.size()>i+1){
					// nextInt(size-1)+1 gives an index from 1 to size-1, so position 0 is never
					// removed; for example, a group of 6 with i=2 loses three random ids until 3
					// remain.
					int index = rand.nextInt(group.size()-1);
					group.remove(index+1);
				}
			}
			FileWriter fw = new FileWriter("src/DBPediaArtificialQuery"+i+".txt");
			for (List<Integer> group: totalGroupsCopy){
				sb.append(DbpediaQueryPairsGenerator.join(group,","));
			}
			fw.write(sb.toString());
			fw.flush();
			fw.close();
		}
	}
	
	/**
	 * Each set is copied into a list in the set's iteration order, and that order decides which id
	 * sits at position 0 and is always kept.
	 */
	private static List<List<Integer>> CopyList(List<HashSet<Integer>> totalGroups){
		List<List<Integer>> result = new ArrayList<List<Integer>>(totalGroups.size());
		for (HashSet<Integer> list: totalGroups){
			List<Integer> listCopy = new ArrayList<Integer>(list);
			result.add(listCopy);
		}
		return result;
	}
}

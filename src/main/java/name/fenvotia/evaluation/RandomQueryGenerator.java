/*
 * Creates random query groups of 2 to 6 entity ids, 10000 groups per length, and writes each
 * length to its own file with one comma-separated group per line. Ids are drawn uniformly and
 * redrawn until isInstance accepts them for the named dataset. Ids may repeat within a group or
 * across groups.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * generate random query entities
 */
public class RandomQueryGenerator {
	public static void main(String[] args) throws Exception {
		String dateSetName = "Aminer";
		// nextInt(maxId) yields 0 to 3757656. For Aminer, isInstance rejects 0 and 3757653 to
		// 3757656, so those ids are redrawn.
		int maxId = 3757657;
		
		Random rand = new Random();
		
		for(int groupLenght = 2;groupLenght < 7;groupLenght++) {
			List<int[]> queryPairs = new ArrayList<>();
			for(int i = 0;i < 10000;i++) {
				// each group holds at least two query entities
				int[] groups = new int[groupLenght];
				for(int k = 0;k < groupLenght;k++) {
					int randInt = rand.nextInt(maxId);
					// The dataset name must be one that isInstance recognises. Any other name
					// makes every id fail, so this loop would keep drawing.
					while(!isInstance(dateSetName, randInt)) {
						randInt = rand.nextInt(maxId);
					}
					groups[k] = randInt;
				}
				queryPairs.add(groups);
			}
			writeQueryEntities("src/" + dateSetName + "_" + "queryPairs" + groupLenght + ".txt", queryPairs);
		}
		
	}
	
	public static void writeQueryEntities(String fileName, List<int[]> queryPairs) throws Exception {
		StringBuffer sb = new StringBuffer();
		FileWriter fw = new FileWriter(fileName);
		for(int[] group : queryPairs) {
			// join ends each group with a newline, which puts one group on each line.
			sb.append(join(group, ","));
		}
		fw.write(sb.toString());
		fw.flush();
		fw.close();
	}
	
	/**
	 * Accepts an id if it lies in the fixed range for the dataset. LinkedMDB also rejects its type
	 * ids and the ids from 1327002 to 1327070. Unknown dataset names accept nothing.
	 */
	public static boolean isInstance(String dateBaseName, int id) throws Exception {
		if(dateBaseName.equals("DBPedia2015-10")) {
			if(id >= 660 && id <= 5357013)
				return true;
			else
				return false;
		}
		else if(dateBaseName.equals("LinkedMDB")) {
			// The type set is read from file again on every LinkedMDB call.
			HashSet<Integer> typeSet = getLinkedMDBTypeSet();
			if(id >= 1 && id <= 1327071) {
				if(typeSet.contains(id)) {
					return false;
				}
				if(1327002 <= id && id <= 1327070) {
					return false;
				}
				return true;
			}
			else
				return false;
		}
		else if(dateBaseName.equals("KEGG")) {
			if( 76 <=  id && id <= 6860889 )
				return true;
			else 
				return false;
		}
		else if(dateBaseName.equals("Aminer")) {
			if(1 <= id && id <= 3757652)
				return true;
			else 
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Only the first line of the file is read, as comma-separated integers. Any token that is not
	 * a number makes Integer.valueOf throw.
	 */
	private static HashSet<Integer> getLinkedMDBTypeSet() throws Exception {
		HashSet<Integer> result = new HashSet<>();
		BufferedReader br = new BufferedReader(new FileReader("src/LinkedMDBTypeIds.txt"));
		String line = br.readLine();
		br.close();
		String[] ss = line.split(",");
		for(String id : ss) {
			result.add(Integer.valueOf(id));
		}
		return result;
	}
		
	/**
	 * Writes the ids in order with prefix between them and a trailing newline, so {5, 9} with ","
	 * gives "5,9\n". An empty array throws, because both paths read ids[0].
	 */
	public static String join(int[] ids, CharSequence prefix){
		// a single id needs no separator
			if(ids.length == 1) {
				return ids[0] + "\n";
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append(ids[0]);
			for(int i = 1;i < ids.length ;i++) {
				sb.append(prefix);
				sb.append(ids[i]);
			}
			sb.append("\n");
			
			return sb.toString();
		}
}

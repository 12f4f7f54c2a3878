/*
 * Prepares DBpedia query groups in two stages linked by files. generateMedia turns the
 * tab-separated lines of qald5_125.txt that have at least six fields into comma-separated lines in
 * media.txt. main reads media.txt through readMedia, looks up each label's resource URI in the
 * DBAgent, and writes the id lists with at least six resolved ids to finalList.txt, which
 * DBPediaArtificialQuery reads.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import name.fenvotia.db.DBAgent;

public class DbpediaQueryPairsGenerator {
	public static void main(String[] args) throws Exception{
		DBAgent dbAgent = DBAgent.getInstance();
		
		List<String[]> protentialPairs = readMedia("src/media.txt");
		List<List<Integer>> finalList = new ArrayList<List<Integer>>();
		for (String[] lines: protentialPairs){
			List<Integer> queryIdList = new ArrayList<Integer>();
			for(String label: lines){
				// Each label becomes an angle-bracketed DBpedia resource URI, the form that getId
				// is queried with. Labels with no id are dropped, so a line of eight labels with
				// two unknown still keeps six ids and passes.
				String protentialUri = "<http://dbpedia.org/resource/"+label+">";
				Integer id = dbAgent.getId(protentialUri);
				if (id!=null){
					queryIdList.add(id);
				}
			}
			if (queryIdList.size()>=(2+4)){
				finalList.add(queryIdList);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (List<Integer> list: finalList){
			sb.append(join(list, ","));
		}
		FileWriter fw = new FileWriter("src/finalList.txt");
		fw.write(sb.toString());
		fw.flush();
		fw.close();
	}
	
	public static List<String[]> readMedia(String filepath) throws Exception{
		List<String[]> result = new ArrayList<String[]>();
		BufferedReader br = new BufferedReader(new FileReader(filepath));
		String line = "";
		while ((line=br.readLine())!=null){
			String[] ss = line.split(",");
			result.add(ss);
		}
		br.close();
		return result;
	}
	
	public static void generateMedia() throws Exception{
		BufferedReader br = new BufferedReader(new FileReader("src/qald5_125.txt"));
		String line = "";
		StringBuffer sb = new StringBuffer();
		while ((line=br.readLine())!=null){
			String[] ss = line.split("\t");
			if (ss.length<6)
				continue;
			sb.append(join(ss,","));
		}
		br.close();
		FileWriter fw = new FileWriter("src/media.txt");
		fw.write(sb.toString());
		fw.flush();
		fw.close();
	}
	
	
	/**
	 * Puts the separator only between elements and ends with a newline; for example, ["a","b"]
	 * with "," gives "a,b\n". ss[0] is read unconditionally, so at least one element is required.
	 */
	public static String join(String[] ss, CharSequence prefix){
		if (ss.length==1){
			return ss[0]+"\n";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ss[0]);
		for(int i=1;i<ss.length;i++){
			sb.append(prefix);
			sb.append(ss[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * Same output for integer lists; this is the form used for the id files here and in
	 * DBPediaArtificialQuery.
	 */
	public static String join(List<Integer> ss, CharSequence prefix){
		if (ss.size()==1){
			return ss.get(0)+"\n";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ss.get(0));
		for(int i=1;i<ss.size();i++){
			sb.append(prefix);
			sb.append(ss.get(i));
		}
		sb.append("\n");
		return sb.toString();
	}
}

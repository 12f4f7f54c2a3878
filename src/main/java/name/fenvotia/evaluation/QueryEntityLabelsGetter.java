/*
 * Maps query entity ids back to URIs through the DBAgent and writes one comma-terminated URI line
 * per query group. Only the run over the pattern picker result file is started from main. The
 * other writer reads its groups from PatternPicker and also appends each group's map key.
 */
package name.fenvotia.evaluation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import name.fenvotia.db.DBAgent;

/**
 * uri info extraction for query entities
 */
public class QueryEntityLabelsGetter {
	public static void main(String[] args) throws Exception {
		writeUnOOMRecored();
	}
	
	// write uri info of query entities
	public static void writeQueryEntities() throws Exception {
		// Each key maps to several id strings. Every string becomes its own output line that ends
		// with that key.
		TreeMap<Integer, List<String>> queryEntitiesMap = PatternPicker.getQueryEntities();
		FileWriter queryentitiesURIFW = new FileWriter("src/uriQueryEntities.txt");
		DBAgent dbAgent = DBAgent.getInstance();
		
		for(Map.Entry<Integer, List<String>> entry : queryEntitiesMap.entrySet()) {
			List<String> queryEntityIdList = entry.getValue();
			for(String ids : queryEntityIdList) {
				// The id string is parsed by the same transformQueryEntityIds routine that the
				// record writer below uses.
				int[] queryEntityIds = PatternMining.transformQueryEntityIds(ids);
				StringBuffer sb = new StringBuffer();
				for(int id : queryEntityIds) {
					String uri = dbAgent.getUri(id);
					sb.append(uri);
					sb.append(",");
				}
				sb.append(entry.getKey());
				sb.append("\n");
				queryentitiesURIFW.write(sb.toString());
				queryentitiesURIFW.flush();
			}
		}
		queryentitiesURIFW.close();
	}
	
	// write uri info of UNOOMrecords
	public static void writeUnOOMRecored() throws Exception {
		DBAgent dbAgent = DBAgent.getInstance();
		try (BufferedReader br = new BufferedReader(new FileReader("src/pattern_picker_result.txt"));
				FileWriter fw = new FileWriter("src/unOOMRecords.txt")) {
			String line = "";
			while ((line = br.readLine())!=null ) {
				// Only the first space-separated token of each line holds the query ids.
				// Everything after it is ignored.
				String ids = line.split(" ")[0];
				int[] queryEntityIds = PatternMining.transformQueryEntityIds(ids);
				StringBuffer sb = new StringBuffer();
				for(int id : queryEntityIds) {
					String uri = dbAgent.getUri(id);
					sb.append(uri);
					sb.append(",");
				}
				sb.append("\n");
				fw.write(sb.toString());
				fw.flush();
			}
		}
	}
}

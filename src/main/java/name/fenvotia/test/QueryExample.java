/*
 * Turns query files of numeric ids into files of URIs. Connection settings are first set on
 * DbUtils. Then the i-th line of the URI CSV and the i-th line of the id file are paired position
 * by position into idUris. Each line of the five query files is rewritten as its own output file
 * under src/query, one URI per line.
 */
package name.fenvotia.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.fenvotia.db.DbUtils;

public class QueryExample {

	public static void main(String[] args) throws IOException {
		DbUtils.password = "YOUR_DB_PASSWORD";
		DbUtils.username = "root";
		DbUtils.url = "jdbc:mysql://203.0.113.10:3306/linkedmdb?autoReconnect=true";
		HashMap<Integer, String> idUris=new HashMap<Integer, String>();
		List<String[]> uris_all=new ArrayList<String[]>();
		List<int[]> ids_all=new ArrayList<int[]>();
		
		String[] path={"/LinkedMDB_QueryPairs.csv","/LinkedMDBArtificialQueryPairs.txt"};
		// Resources are looked up from the classpath root; a missing one makes getResourceAsStream
		// return null and the reader constructor throw.
		InputStreamReader read = new InputStreamReader(QueryExample.class.getResourceAsStream(path[0])); 
		BufferedReader bufferedReader = new BufferedReader(read); 
		String lineTxt = null;
		while((lineTxt = bufferedReader.readLine()) != null){
			String[] uris=lineTxt.split(",");
			
			uris_all.add(uris);
		}
		bufferedReader.close();
		
		read = new InputStreamReader(QueryExample.class.getResourceAsStream(path[1])); 
		bufferedReader = new BufferedReader(read);
		while((lineTxt = bufferedReader.readLine()) != null){
			String[] temp=lineTxt.split(",");
			int[] ids=new int[temp.length];
			for (int i = 0; i < temp.length; i++) {
				ids[i]=Integer.parseInt(temp[i]);
			}
			
			ids_all.add(ids);
		}
		bufferedReader.close();
		
		// Line i of the id file needs a line i in the CSV with at least as many fields, or the
		// lookups throw; an id seen again later takes the later URI.
		for (int i = 0; i < ids_all.size(); i++) {
			String[] uris=uris_all.get(i);
			int[] ids=ids_all.get(i);
			for (int j = 0; j < ids.length; j++) {
				idUris.put(ids[j], uris[j]);
			}
		}
		
		
		
		// The absolute path of an empty File is the working directory. Output goes to src/query
		// under it.
		File directory=new File("");
		int count=0;
		
		String[] filePaths={
				"/LinkedMDBArtificialQuery1.txt",
				"/LinkedMDBArtificialQuery2.txt",
				"/LinkedMDBArtificialQuery3.txt",
				"/LinkedMDBArtificialQuery4.txt",
				"/LinkedMDBArtificialQuery5.txt",
		}; 
		
		for(int j=0;j<filePaths.length;j++){
			read = new InputStreamReader(QueryExample.class.getResourceAsStream(filePaths[j])); 
			bufferedReader = new BufferedReader(read);
			count=0;
			while((lineTxt = bufferedReader.readLine()) != null){
				count++;
				
				String outName="linkedmdb_"+(j+2)+"_"+count+".txt";
				File outfile=new File(directory.getAbsolutePath()+"/src/query/"+outName);
				// Opened in append mode, so running again adds to existing files instead of
				// replacing them.
				BufferedWriter writer=new BufferedWriter(new FileWriter(outfile, true));
				 
				String[] temp=lineTxt.split(",");
				int[] idArray=new int[temp.length];
				for (int i = 0; i < temp.length; i++) {
					idArray[i]=Integer.parseInt(temp[i]);
				}
				
				String[] query=new String[temp.length];
				for (int i = 0; i < temp.length; i++) {
					// An id missing from idUris yields null, which is written as the text "null".
					query[i]=idUris.get(idArray[i]);
					writer.write(query[i]+"\r\n");
					writer.flush();
				}
				writer.close();
			}
			bufferedReader.close();
		}
		
	}

}

/*
 * Prints the leading ID of each comma- or semicolon-separated item on the 219th line of a query
 * resource, joined by commas; for example "5 a,7 b;9 c" prints "5,7,9".
 */
package name.garsalor.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *
 * 
 * Get entities from files
 *
 */
public class GetQueryEntities {

	public static void main(String[] args) throws IOException {
		try (InputStreamReader read = new InputStreamReader(GetQueryEntities.class.getResourceAsStream("/qrel/NewsIRQuery30.txt"));
				BufferedReader bufferedReader = new BufferedReader(read)) {
			String lineTxt = null;
			  int num=0;
			  while((lineTxt = bufferedReader.readLine()) != null) {
				num++;
				if(num==219){
					String[] temp = lineTxt.split(",|;");
					String queryIDs = "";
					for(String t: temp){
						queryIDs += t.split(" ")[0]+",";
					}
					System.out.println(queryIDs.substring(0, queryIDs.length()-1));
				}
			}
		}
	}

}

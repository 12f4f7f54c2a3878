/*
 * Fetches the id the shared DBAgent holds for one resource URI containing a non-ASCII character
 * and prints it.
 */
package name.fenvotia.test;

import name.fenvotia.db.DBAgent;

public class DBAgentTest {
	public static void main(String[] args) {
		DBAgent dbAgent = DBAgent.getInstance();
		String uriB = "<http://dbpedia.org/resource/Fran\u00e7ois_Mitterrand>";
		int idB = dbAgent.getId(uriB);
		System.out.println(idB);
	}

}

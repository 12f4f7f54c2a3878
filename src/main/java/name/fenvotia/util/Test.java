/*
 * Entry point that calls System.exit(1) first; the statements after it would print a URI run
 * through StringAppenderUtil.appendTransferSymbol and then the id DBAgent returns for that URI.
 */
package name.fenvotia.util;

import java.util.ArrayList;
import java.util.List;

import name.fenvotia.db.DBAgent;

public class Test {
	/**
	 * 测试代码
	 * @param args
	 */
	public static void main(String[] args) {
		System.exit(1);
		List<String> stringList = new ArrayList<String>();
		stringList.add("626497");
		stringList.add("4294455");
		stringList.add("2602254");
		String s = "<http://dbpedia.org/resource/Katija_Zubčić>";
		System.out.println(StringAppenderUtil.appendTransferSymbol(s));
		DBAgent dbAgent = DBAgent.getInstance();
		System.out.println(dbAgent.getId(s));
	}
}

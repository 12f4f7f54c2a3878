package name.fenvotia.util;

public class StringAppenderUtil {

	/**
	 * Puts a backslash before each quote and backslash, so the string can stand in a quoted
	 * literal.
	 */
	public static String appendTransferSymbol(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\'' || c == '"' || c == '\\')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}

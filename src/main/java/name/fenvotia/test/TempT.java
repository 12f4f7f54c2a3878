/*
 * Prints 2, since String.split drops the trailing empty strings after "2,1".
 */
package name.fenvotia.test;

public class TempT {
	public static void main(String[] args) {
		String s = "2,1,,";
		String ss[] = s.split(",");
		System.out.println(ss.length);
	}
}

/*
 * Prints the code point of 'ç' in decimal, then in hexadecimal.
 */
package name.fenvotia.test;

public class UnicodeTest {

	public static void main(String[] args) {
		char ch = 'ç';
		System.out.println(ch + 0);
		System.out.println(Integer.toHexString(ch));
	}

}

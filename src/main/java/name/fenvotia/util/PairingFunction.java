package name.fenvotia.util;

/**
 * Packs a small left value (10..137) and a signed right value (25 bits) into one int, and gets
 * the right value back.
 */
public class PairingFunction {

	private static final int RIGHT_BITS = 25;
	private static final int RIGHT_MASK = (1 << RIGHT_BITS) - 1;

	public static int getNormalPg(int left, int right) {
		return ((left - 10) << RIGHT_BITS) | (right & RIGHT_MASK);
	}

	public static int getNormalRight(Integer pg) {
		return (pg << (32 - RIGHT_BITS)) >> (32 - RIGHT_BITS);
	}
}

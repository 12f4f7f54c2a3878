package name.fenvotia.util;

/**
 * Packs a small left value (10..137) and a right value (-16,777,215..16,777,216) into one int,
 * and gets the right value back.
 */
public class PairingFunction {

	private static final int RIGHT_BITS = 25;
	private static final int RIGHT_MASK = (1 << RIGHT_BITS) - 1;
	private static final int RIGHT_MAX = 1 << 24;

	public static int getNormalPg(int left, int right) {
		return ((left - 10) << RIGHT_BITS) | (right & RIGHT_MASK);
	}

	public static int getNormalRight(Integer pg) {
		int right = pg & RIGHT_MASK;
		return right > RIGHT_MAX ? right - (1 << RIGHT_BITS) : right;
	}
}

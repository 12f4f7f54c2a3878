/*
 * Turns fixed measurement rows into two pruning rates per column. In each 15-value row, values 5
 * to 9 are the baselines, and values 0 to 4 and 10 to 14 are the counts compared against them.
 */
package name.fenvotia.evaluation;

public class PruningRate {
	public static void main(String[] args) {
		int[][] datas = {
				{1594, 2031, 1858, 1413, 1187, 4183, 6233, 8240, 9993, 12081, 124,51,52,50,42},
				{1251726, 2451531,2573370, 3170966, 3719168, 1268898, 2530479, 2775360, 3757350, 4392510, 355260, 628320, 342614, 216156, 253922},
				{1251726, 2451531,2573370, 3170966, 3719168, 1268898, 2530479, 2775360, 3757350, 4392510, 355260, 628320, 342614, 216156, 253922}
		};
		double[][] pruningRatePRN = new double[3][5];
		double[][] pruningRatePRN_1 = new double[3][5];
		for(int k = 0;k < 3;k++) {
			int[] deltaLine = datas[k];
			double[] prns = pruningRatePRN[k];
			double[] prn1s = pruningRatePRN_1[k];
			for(int i = 0;i < 5;i++) {
				// Multiplying by 1.0 forces floating division. In row 0, column 0 gives 1 -
				// 1594/4183 ≈ 0.619 here, and the next line gives 1 - 124/4183 ≈ 0.970.
				prn1s[i] = 1 - deltaLine[i] * 1.0 / deltaLine[5 + i];
				prns[i] = 1 - deltaLine[10 + i] * 1.0/ deltaLine[5 + i];
			}
		}
		
		System.out.println("Pruning Rate:");
		for(int k = 0;k < 3;k++) {
			for(int i = 0;i < 5;i++) {
				// Prints every row on one line as alternating PRN and PRN_1 values, each followed
				// by a comma.
				System.out.print(pruningRatePRN[k][i] + "," + pruningRatePRN_1[k][i] + ",");
			}
		}
		System.out.println();
	}
}

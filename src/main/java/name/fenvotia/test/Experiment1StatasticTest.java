/*
 * Loads up to 1000 experiment1 rows for one delta and query entity number into
 * ExperimentPersistBean objects and prints per-row averages of their counters. Each average
 * divides a sum over all beans by the bean count, so an empty result gives NaN for every figure.
 * The same bean array feeds every helper, and each AlgRunningType selects the np_, pp_ or fp_
 * group of bean fields.
 */
package name.fenvotia.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import name.fenvotia.beans.ExperimentPersistBean;
import name.fenvotia.db.DbUtils;

public class Experiment1StatasticTest { // averages of the persisted experiment1 results
	/**
	 * NP, PP and FP select the np_, pp_ and fp_ bean fields respectively.
	 */
	static enum AlgRunningType {
		NP, PP, FP
	}

	public static void main(String[] args) throws Throwable {

		int delta = 4;
		int queryEntityNumber = 5;
		ExperimentPersistBean[] beans = getPersistedBean(delta,
				queryEntityNumber);

		// Mean of validAssociationNumber over all loaded rows.
		double X = avgAssociationNumber(beans);

		// Printed labels map to running types as BSC to NP, PRN to FP and PRN_1 to PP.
		double arcTraversal_BSC = numberOfArcTraversal(beans, AlgRunningType.NP);
		double arcTraversal_PRN = numberOfArcTraversal(beans, AlgRunningType.FP);
		double arcTraversal_PRN_1 = numberOfArcTraversal(beans,
				AlgRunningType.PP);

		double pathFound_BSC = numberOfPathFound(beans, AlgRunningType.NP);
		double pathFound_PRN = numberOfPathFound(beans, AlgRunningType.FP);
		double pathFound_PRN_1 = numberOfPathFound(beans, AlgRunningType.PP);

		double distCall_PRN = numberOfDistCall(beans, AlgRunningType.FP);
		double distCall_PRN_1 = numberOfDistCall(beans, AlgRunningType.PP);

		System.out.println("X:" + X);

		System.out.println("arcTraversal_BSC:" + arcTraversal_BSC);
		System.out.println("arcTraversal_PRN:" + arcTraversal_PRN);
		System.out.println("arcTraversal_PRN_1:" + arcTraversal_PRN_1);

		System.out.println("pathFound_BSC:" + pathFound_BSC);
		System.out.println("pathFound_PRN:" + pathFound_PRN);
		System.out.println("pathFound_PRN_1:" + pathFound_PRN_1);

		System.out.println("distCall_PRN:" + distCall_PRN);
		System.out.println("distCall_PRN_1:" + distCall_PRN_1);
	}

	/**
	 * Any type other than NP and PP falls through to the fp_ field.
	 */
	public static double numberOfArcTraversal(ExperimentPersistBean[] beans,
			AlgRunningType type) {
		double result = 0;
		for (ExperimentPersistBean bean : beans) {
			if (type.equals(AlgRunningType.NP)) {
				result += bean.np_edgeNumber;
			} else if (type.equals(AlgRunningType.PP)) {
				result += bean.pp_edgeNumber;
			} else {
				result += bean.fp_edgeNumber;
			}
		}
		// Divides by beans.length, the number of rows getPersistedBean read.
		return result / beans.length;
	}

	/**
	 * NP rows have no oracle query count field, so NP returns 0.0 without reading the beans.
	 */
	public static double numberOfDistCall(ExperimentPersistBean[] beans,
			AlgRunningType type) {

		if (type.equals(AlgRunningType.NP)) {
			return 0.0;
		}
		double result = 0.0;
		for (ExperimentPersistBean bean : beans) {
			if (type.equals(AlgRunningType.PP)) {
				result += bean.pp_oracleQueryTime;
			} else {
				result += bean.fp_oracleQueryTime;
			}
		}
		return result / beans.length;
	}

	/**
	 * Each bean stores a comma-separated list of counts; all of them are summed, so the result is
	 * per row, not per list entry, e.g. rows "3,5" and "2" give (8 + 2) / 2 = 5.0.
	 */
	public static double numberOfPathFound(ExperimentPersistBean[] beans,
			AlgRunningType type) {
		double result = 0;
		for (ExperimentPersistBean bean : beans) {
			String[] parts = null;
			if (type.equals(AlgRunningType.NP)) {
				parts = bean.np_queryPathesNumber.split(",");
			} else if (type.equals(AlgRunningType.PP)) {
				parts = bean.pp_queryPathesNUmber.split(",");
			} else {
				parts = bean.fp_queryPathesNUmber.split(",");
			}

			for (String s : parts) {
				result += Integer.valueOf(s);
			}
		}
		return result / beans.length;
	}

	public static double avgAssociationNumber(ExperimentPersistBean[] beans) {
		double result = 0;
		for (ExperimentPersistBean bean : beans) {
			result += bean.validAssociationNumber;
		}
		return result / beans.length;
	}

	/**
	 * Reads columns 2 to 13 by position into bean fields; column 1 is not read.
	 */
	public static ExperimentPersistBean[] getPersistedBean(int delta,
			int queryEntityNumber) throws Throwable {
		// At most 1000 beans; when fewer rows match, only the beans read are returned.
		ExperimentPersistBean[] result = new ExperimentPersistBean[1000];

		// Every slot gets a bean up front so the row loop can assign fields directly.
		for (int i = 0; i < result.length; i++) {
			result[i] = new ExperimentPersistBean();
		}

		Connection con = DbUtils.newInstance().getConnectin();
		String sql = "SELECT * FROM `experiment1` where `delta` = ? and `query_entity_number`=? limit 1000;"; //Limitation condition to read in.
		PreparedStatement pstmt = con.prepareStatement(sql);
		pstmt.setInt(1, delta);
		pstmt.setInt(2, queryEntityNumber);
		ResultSet rs = pstmt.executeQuery();
		int count = 0;
		while (rs.next()) {
			result[count].delta = rs.getInt(2);
			result[count].queryEntityNumber = rs.getInt(3);
			result[count].queryEntityIDs = rs.getString(4);
			result[count].validAssociationNumber = rs.getInt(5);
			result[count].np_edgeNumber = rs.getInt(6);
			result[count].np_queryPathesNumber = rs.getString(7);
			result[count].pp_edgeNumber = rs.getInt(8);
			result[count].pp_queryPathesNUmber = rs.getString(9);
			result[count].pp_oracleQueryTime = rs.getInt(10);
			result[count].fp_edgeNumber = rs.getInt(11);
			result[count].fp_queryPathesNUmber = rs.getString(12);
			result[count].fp_oracleQueryTime = rs.getInt(13);
			count++;
		}
		// Trims the array to the rows actually read; unused preallocated beans are dropped.
		return Arrays.copyOf(result, count);
	}

}

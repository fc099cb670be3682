package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.sql.dao.MemberStore;

/**
 * Normal ranges [low, high] of the eight body values for the current member, indexed by the
 * RecordType ordinal (weight, calorie, skeleton, fat, wet, muscle, entrails fat, bmi).
 */
public class AnalysisTables {

	private static boolean isFemale() {
		// Gender 0 is a boy and 1 a girl.
		return MemberStore.getCurrent().getGender() == 1;
	}

	/**
	 * Weight in kg for a BMI of 18.5 to 24 at the current member's height (cm).
	 */
	public static double[] weightRange() {
		FamilyMember member = MemberStore.getCurrent();
		double m = member.getHeight() / 100.0;
		return new double[] { 18.5 * m * m, 24 * m * m };
	}

	public static double[] calorieRange() {
		return isFemale() ? new double[] { 1100, 1600 } : new double[] { 1400, 2000 };
	}

	public static double[] skeletonRange() {
		return isFemale() ? new double[] { 1.8, 2.5 } : new double[] { 2.5, 3.2 };
	}

	public static double[] fatRange() {
		return isFemale() ? new double[] { 20, 30 } : new double[] { 10, 20 };
	}

	public static double[] wetRange() {
		return isFemale() ? new double[] { 45, 60 } : new double[] { 55, 65 };
	}

	public static double[] muscleRange() {
		return isFemale() ? new double[] { 25, 35 } : new double[] { 30, 40 };
	}

	public static double[] entrailsFatRange() {
		return new double[] { 1, 9 };
	}

	public static double[] bmiRange() {
		return new double[] { 18.5, 24 };
	}

	public static double[] normRange(int type) {
		switch (type) {
		case 0:
			return weightRange();
		case 1:
			return calorieRange();
		case 2:
			return skeletonRange();
		case 3:
			return fatRange();
		case 4:
			return wetRange();
		case 5:
			return muscleRange();
		case 6:
			return entrailsFatRange();
		default:
			return bmiRange();
		}
	}

	/**
	 * 0 below the normal range, 1 inside it (bounds included), 2 above it.
	 */
	public static int getLevel(int type, double value) {
		double[] range = normRange(type);
		if (value < range[0]) {
			return 0;
		}
		return value <= range[1] ? 1 : 2;
	}
}

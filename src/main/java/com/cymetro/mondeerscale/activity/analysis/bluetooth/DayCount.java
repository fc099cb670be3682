/*
 * Holds one member's averages for one day: userId and userType identify the member, time
 * identifies the day, and isCount is kept as stored. The twelve-argument constructor fills
 * everything, while the four-argument one sets only the key and leaves the averages at 0.
 * getCounts turns the doubles into the integer array the charts consume.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

/**
 * 日拆线数据: one day's averages of a member's measures, a row of day_count_info.
 */
public class DayCount {
	/**
	 * Boxed, so these stay null when the no-argument constructor is used and no setter is called,
	 * whereas time and the averages default to 0.
	 */
	private Integer userId;
	private Integer userType;
	private long time;
	private Integer isCount;
	private double bmi;
	private double calorie;
	private double entrailsFat;
	private double fat;
	private double muscle;
	private double skeleton;
	private double weight;
	private double wet;

	public DayCount() {
	}

	public DayCount(Integer userId, Integer userType, long time, Integer isCount) {
		this.userId = userId;
		this.userType = userType;
		this.time = time;
		this.isCount = isCount;
	}

	/**
	 * userType comes last here but second in the four-argument form; callers must keep the two
	 * orders apart.
	 */
	public DayCount(int userId, long time, int isCount, double bmi, double calorie, double entrailsFat,
			double fat, double muscle, double skeleton, double weight, double wet, int userType) {
		this(userId, userType, time, isCount);
		this.bmi = bmi;
		this.calorie = calorie;
		this.entrailsFat = entrailsFat;
		this.fat = fat;
		this.muscle = muscle;
		this.skeleton = skeleton;
		this.weight = weight;
		this.wet = wet;
	}

	/**
	 * The eight averages in thousandths, in RecordType order (weight, calorie, skeleton, fat, wet,
	 * muscle, entrails fat, bmi), the same order as MeasureRecord.getCounts.
	 */
	public int[] getCounts() {
		// Each value is multiplied by 1000 and truncated toward zero, so a weight of 65.4329
		// becomes 65432. Any value above 2147483.647 saturates at Integer.MAX_VALUE.
		return new int[] { (int) (1000 * weight), (int) (1000 * calorie), (int) (1000 * skeleton),
				(int) (1000 * fat), (int) (1000 * wet), (int) (1000 * muscle), (int) (1000 * entrailsFat),
				(int) (1000 * bmi) };
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Integer getIsCount() {
		return isCount;
	}

	public void setIsCount(Integer isCount) {
		this.isCount = isCount;
	}

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public double getEntrailsFat() {
		return entrailsFat;
	}

	public void setEntrailsFat(double entrailsFat) {
		this.entrailsFat = entrailsFat;
	}

	public double getFat() {
		return fat;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}

	public double getMuscle() {
		return muscle;
	}

	public void setMuscle(double muscle) {
		this.muscle = muscle;
	}

	public double getSkeleton() {
		return skeleton;
	}

	public void setSkeleton(double skeleton) {
		this.skeleton = skeleton;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getWet() {
		return wet;
	}

	public void setWet(double wet) {
		this.wet = wet;
	}
}

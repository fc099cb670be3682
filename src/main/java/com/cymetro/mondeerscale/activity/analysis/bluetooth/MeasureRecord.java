/*
 * Holds a single measurement of eight readings plus a time, which the count DAOs average and which
 * also serves as a DataPoint2 for grouping. copy builds a field-by-field duplicate, and both clone
 * and newGroup return one. getCounts exposes the eight readings as integers scaled by 1000.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import com.cymetro.mondeerscale.activity.analysis.DataPoint2;

import java.util.Date;

public class MeasureRecord implements DataPoint2 {

    private Integer userId;
    private double weight;
    private double fat;
    private double wet;
    private double skeleton;
    private double muscle;
    private double entrailsFat;
    private double calorie;
    private double bmi;
    private long time;

    /**
     * Returns the result of copy() without calling super.clone(), so no Cloneable check applies.
     */
    @Override
    public Object clone()
    {
        return copy();
    }

    public MeasureRecord() {
    }

    public MeasureRecord(Integer userId, double weight, double fat, double wet,
                         double skeleton, double muscle, double entrailsFat, double calorie,
                         double bmi, long time) {
        this.userId = userId;
        this.weight = weight;
        this.fat = fat;
        this.wet = wet;
        this.skeleton = skeleton;
        this.muscle = muscle;
        this.entrailsFat = entrailsFat;
        this.calorie = calorie;
        this.bmi = bmi;
        this.time = time;
    }

    public void copyFrom(MeasureRecord another) {
    }

    /**
     * The order is weight, calorie, skeleton, fat, wet, muscle, entrailsFat, bmi. Each value is
     * multiplied by 1000 and truncated toward zero, so 61.2345 becomes 61234 and anything below
     * one thousandth is lost.
     */
    @Override
    public int[] getCounts() {
        return new int[] { (int) (1000 * weight), (int) (1000 * calorie),
                (int) (1000 * skeleton), (int) (1000 * fat), (int) (1000 * wet), (int) (1000 * muscle),
                (int) (1000 * entrailsFat), (int) (1000 * bmi) };
    }

    @Override
    public Date getDate() {
        return null;
    }

    /**
     * Builds a field-by-field copy. userId is an Integer, so the copy shares the same boxed
     * value.
     */
    public MeasureRecord copy() {
        return new MeasureRecord(userId, weight, fat, wet, skeleton, muscle, entrailsFat, calorie, bmi, time);
    }

    /**
     * Starts a new group from a duplicate of this record, so later changes to the group leave this
     * record's fields untouched.
     */
    @Override
    public DataPoint2 newGroup() {
        return copy();
    }

    /**
     * The argument is cast to MeasureRecord, so passing any other DataPoint2 throws
     * ClassCastException.
     */
    @Override
    public void merge(DataPoint2 k) {
        copyFrom((MeasureRecord) k);
    }

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getFat() {
		return fat;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}

	public double getWet() {
		return wet;
	}

	public void setWet(double wet) {
		this.wet = wet;
	}

	public double getSkeleton() {
		return skeleton;
	}

	public void setSkeleton(double skeleton) {
		this.skeleton = skeleton;
	}

	public double getMuscle() {
		return muscle;
	}

	public void setMuscle(double muscle) {
		this.muscle = muscle;
	}

	public double getEntrailsFat() {
		return entrailsFat;
	}

	public void setEntrailsFat(double entrailsFat) {
		this.entrailsFat = entrailsFat;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

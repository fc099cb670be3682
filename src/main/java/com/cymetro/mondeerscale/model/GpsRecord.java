package com.cymetro.mondeerscale.model;

import java.io.Serializable;

/**
 * One row of the sport history: a GPS workout (type 1-3, a row of table sportsections), a
 * wristband day (4) or a night of sleep (5). Times are "yyyy-MM-dd HH:mm:ss"; calorie is in
 * thousandths of a kcal; data1 is the distance in metres (the sleep time in seconds for type 5),
 * data2 the duration in seconds and data3 the text of the step count or the distance goal.
 */
public class GpsRecord implements Serializable {

    private String userId;
    private String sportId;
    private String startTime;
    private String endTime;
    private int type;
    private int calorie;
    private int isUpload;
    private int data1;
    private int data2;
    private String data3;

    public GpsRecord() {
    }

    public GpsRecord(String userId, String sportId, String startTime, String endTime, int type, int calorie, int isUpload, int data1, int data2, String data3) {
        this.userId = userId;
        this.sportId = sportId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.calorie = calorie;
        this.isUpload = isUpload;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    public int getDistance() {
        return data1;
    }

    public int getValue() {
        return data1;
    }

    public int getDuration() {
        return data2;
    }

    public String getGoal() {
        return data3;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getData1() {
        return data1;
    }

    public void setData1(int data1) {
        this.data1 = data1;
    }

    public int getData2() {
        return data2;
    }

    public void setData2(int data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }
}

package com.cymetro.mondeerscale.sql.greendao;

import com.cymetro.mondeerscale.activity.analysis.DataPoint2;

/**
 * Entity mapped to table GPS_DAY_SUMMARY: the GPS workouts of one day for one user. Distance in
 * metres, sport duration in milliseconds.
 */
public class GpsDaySummary implements DataPoint2<GpsDaySummary> {

    private Long id;
    private String userId;
    private java.util.Date date;
    private Integer distance;
    private Integer calorie;
    private Integer sportDuration;
    private Boolean needUpdateSport;

    public GpsDaySummary() {
    }

    public GpsDaySummary(Long id) {
        this.id = id;
    }

    public GpsDaySummary(Long id, String userId, java.util.Date date, Integer distance, Integer calorie, Integer sportDuration, Boolean needUpdateSport) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.distance = distance;
        this.calorie = calorie;
        this.sportDuration = sportDuration;
        this.needUpdateSport = needUpdateSport;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public Integer getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(Integer sportDuration) {
        this.sportDuration = sportDuration;
    }

    public Boolean getNeedUpdateSport() {
        return needUpdateSport;
    }

    public void setNeedUpdateSport(Boolean needUpdateSport) {
        this.needUpdateSport = needUpdateSport;
    }

    // KEEP METHODS - put your custom methods here

    public int getDuration() {
        return sportDuration;
    }

    /** Pace in seconds per km (ms per metre), which the tables show as a duration. */
    public int getSpeed() {
        return DaySummary.pace(distance, sportDuration);
    }

    /** Metres covered per hour of sport. */
    public int getAvgDistance() {
        return DaySummary.avgDistance(distance, sportDuration / 1000);
    }

    @Override
    public void merge(GpsDaySummary other) {
        distance += other.distance;
        calorie += other.calorie;
        sportDuration += other.sportDuration;
    }

    /** One series: distance. */
    @Override
    public int[] getCounts() {
        return new int[]{distance};
    }

    /** A copy that is not stored, so merging into it leaves this day untouched. */
    @Override
    public GpsDaySummary newGroup() {
        return new GpsDaySummary(null, userId, date, distance, calorie, sportDuration, needUpdateSport);
    }
    // KEEP METHODS END

}

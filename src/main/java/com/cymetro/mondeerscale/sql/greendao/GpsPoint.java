/*
 * Plain holder for one GPS_POINT row, with no logic of its own. Every field is a nullable wrapper,
 * so a getter returns null for an unset value, and unboxing that result into a primitive throws
 * NullPointerException.
 */
package com.cymetro.mondeerscale.sql.greendao;

/**
 * Entity mapped to table GPS_POINT: one location fix of a GPS workout (sportId); route is the segment index between pauses.
 */
public class GpsPoint {

    private Long id;
    private String sportId;
    private Integer route;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Double speed;
    /**
     * The Date is kept as passed, not copied, so changing that object later also changes this
     * point's time.
     */
    private java.util.Date time;

    public GpsPoint() {
    }

    public GpsPoint(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given, with no range check on latitude, longitude, altitude or
     * speed.
     */
    public GpsPoint(Long id, String sportId, Integer route, Double latitude, Double longitude, Double altitude, Double speed, java.util.Date time) {
        this.id = id;
        this.sportId = sportId;
        this.route = route;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public Integer getRoute() {
        return route;
    }

    public void setRoute(Integer route) {
        this.route = route;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

}

package com.cymetro.mondeerscale.sql.greendao;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.activity.analysis.DataPoint2;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;

/**
 * Entity mapped to table DAY_SUMMARY: one day of wristband sport and sleep for one user.
 * <p>
 * Durations are seconds and distances metres. The sleep columns hold: SLEEP_WAKEUP_DURATION the
 * whole time from falling asleep to waking up (total sleep), SLEEP_SHALLOW_DURATION light sleep,
 * SLEEP_DEEP_DURATION deep sleep and SLEEP_WAKEUP_TIMES the time spent awake.
 */
public class DaySummary implements DataPoint2<DaySummary> {

    private Long id;
    private String userId;
    private java.util.Date date;
    private Integer distance;
    private Integer calorie;
    private Integer sportDuration;
    private Integer sportStep;
    private Integer sleepWakeupDuration;
    private Integer sleepShallowDuration;
    private Integer sleepDeepDuration;
    private Integer sleepWakeupTimes;
    private Boolean needUpdateSport;
    private Boolean needUpdateSleep;

    public DaySummary() {
    }

    public DaySummary(Long id) {
        this.id = id;
    }

    public DaySummary(Long id, String userId, java.util.Date date, Integer distance, Integer calorie, Integer sportDuration, Integer sportStep, Integer sleepWakeupDuration, Integer sleepShallowDuration, Integer sleepDeepDuration, Integer sleepWakeupTimes, Boolean needUpdateSport, Boolean needUpdateSleep) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.distance = distance;
        this.calorie = calorie;
        this.sportDuration = sportDuration;
        this.sportStep = sportStep;
        this.sleepWakeupDuration = sleepWakeupDuration;
        this.sleepShallowDuration = sleepShallowDuration;
        this.sleepDeepDuration = sleepDeepDuration;
        this.sleepWakeupTimes = sleepWakeupTimes;
        this.needUpdateSport = needUpdateSport;
        this.needUpdateSleep = needUpdateSleep;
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

    public Integer getSportStep() {
        return sportStep;
    }

    public void setSportStep(Integer sportStep) {
        this.sportStep = sportStep;
    }

    public Integer getSleepWakeupDuration() {
        return sleepWakeupDuration;
    }

    public void setSleepWakeupDuration(Integer sleepWakeupDuration) {
        this.sleepWakeupDuration = sleepWakeupDuration;
    }

    public Integer getSleepShallowDuration() {
        return sleepShallowDuration;
    }

    public void setSleepShallowDuration(Integer sleepShallowDuration) {
        this.sleepShallowDuration = sleepShallowDuration;
    }

    public Integer getSleepDeepDuration() {
        return sleepDeepDuration;
    }

    public void setSleepDeepDuration(Integer sleepDeepDuration) {
        this.sleepDeepDuration = sleepDeepDuration;
    }

    public Integer getSleepWakeupTimes() {
        return sleepWakeupTimes;
    }

    public void setSleepWakeupTimes(Integer sleepWakeupTimes) {
        this.sleepWakeupTimes = sleepWakeupTimes;
    }

    public Boolean getNeedUpdateSport() {
        return needUpdateSport;
    }

    public void setNeedUpdateSport(Boolean needUpdateSport) {
        this.needUpdateSport = needUpdateSport;
    }

    public Boolean getNeedUpdateSleep() {
        return needUpdateSleep;
    }

    public void setNeedUpdateSleep(Boolean needUpdateSleep) {
        this.needUpdateSleep = needUpdateSleep;
    }

    // KEEP METHODS - put your custom methods here

    public void setSportTime(int seconds) {
        sportDuration = seconds;
    }

    public int getDuration() {
        return sportDuration;
    }

    public void setStepCount(int steps) {
        sportStep = steps;
    }

    public int getSteps() {
        return sportStep;
    }

    public void setTotalSleep(int seconds) {
        sleepWakeupDuration = seconds;
    }

    public int getTotalSleep() {
        return sleepWakeupDuration;
    }

    public int getSleepTime() {
        return getTotalSleep();
    }

    public int getSleepSeconds() {
        return getTotalSleep();
    }

    public void setLightSleep(int seconds) {
        sleepShallowDuration = seconds;
    }

    public int getLightSleep() {
        return sleepShallowDuration;
    }

    public void setDeepSleep(int seconds) {
        sleepDeepDuration = seconds;
    }

    public int getDeepSleep() {
        return sleepDeepDuration;
    }

    public void setAwakeTime(int seconds) {
        sleepWakeupTimes = seconds;
    }

    public int getAwakeSleep() {
        return sleepWakeupTimes;
    }

    /** The part of the total that is neither deep, light nor awake. */
    public int getRestSleep() {
        return getTotalSleep() - getDeepSleep() - getLightSleep() - getAwakeSleep();
    }

    /** Total sleep as a percentage of the user's sleep goal. */
    public int getSleepGoalRate() {
        return getTotalSleep() * 100 / App.getInstance().getUserProfile().getSleepTarget();
    }

    /** Pace in seconds per km, as GpsDaySummary gives it, which the tables show as a duration. */
    public int getSpeed() {
        return pace(distance, sportDuration * 1000L);
    }

    /** Metres covered per hour of sport. */
    public int getAvgDistance() {
        return avgDistance(distance, sportDuration);
    }

    static int avgDistance(int meters, int seconds) {
        return seconds == 0 ? 0 : (int) (meters * 3600L / seconds);
    }

    /** Seconds per km (ms per metre). */
    static int pace(int meters, long millis) {
        return meters == 0 ? 0 : (int) (millis / meters);
    }

    /** Millimetres per step. */
    public int getStride() {
        return sportStep == 0 ? 0 : (int) (distance * 1000L / sportStep);
    }

    /** The distance of the GPS workouts (check-ins) of the same day. */
    public int getCheckInDistance() {
        return GpsDaySummaryStore.getGpsDaySummary(date).getDistance();
    }

    @Override
    public void merge(DaySummary other) {
        distance += other.distance;
        calorie += other.calorie;
        sportDuration += other.sportDuration;
        sportStep += other.sportStep;
        sleepWakeupDuration += other.sleepWakeupDuration;
        sleepShallowDuration += other.sleepShallowDuration;
        sleepDeepDuration += other.sleepDeepDuration;
        sleepWakeupTimes += other.sleepWakeupTimes;
    }

    /** Two series: steps and total sleep. */
    @Override
    public int[] getCounts() {
        return new int[]{getSteps(), getTotalSleep()};
    }

    /** A copy that is not stored, so merging into it leaves this day untouched. */
    @Override
    public DaySummary newGroup() {
        return new DaySummary(null, userId, date, distance, calorie, sportDuration, sportStep,
                sleepWakeupDuration, sleepShallowDuration, sleepDeepDuration, sleepWakeupTimes,
                needUpdateSport, needUpdateSleep);
    }
    // KEEP METHODS END

}

/*
 * Holds one alarm's hour, minute, weekday repeat flags, on/off state and timestamp, and builds it
 * from a JSON object keyed by numeric strings. fromJson reads the fields first. For an alarm that
 * is on and repeats on no weekday, it then calls computeAlarmState and replaces the switch state
 * with the result. isNoRepeat is the test for that one-shot case. A missing or mistyped key makes
 * fromJson return null rather than a partly filled entity.
 */
package com.cymetro.mondeerscale.model;

import android.util.Log;

import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockEntity implements Serializable {
    private int hour;
    private int minute;
    private int switchState;
    private boolean[] weekdays;
    private long timestamp;

    public ClockEntity() {
    }

    public ClockEntity(int hour, int minute, boolean[] weekdays, int switchState, long timestamp) {
        this.hour = hour;
        this.minute = minute;
        this.weekdays = weekdays;
        this.switchState = switchState;
        this.timestamp = timestamp;
    }

    // 闹钟时间若仍在当前时间之后则为开启(1)，否则为关闭(0)
    public static int computeAlarmState(long timeMillis, int hour, int minute) {
        // Both calendars start from the same instant; aCalendar is then moved to hour:minute:00 on
        // that day and keeps its millisecond field.
        Calendar nCalendar = Calendar.getInstance();
        nCalendar.setTimeInMillis(timeMillis);
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(timeMillis);
        aCalendar.set(Calendar.HOUR_OF_DAY, hour);
        aCalendar.set(Calendar.MINUTE, minute);
        aCalendar.set(Calendar.SECOND, 0);

        // If the alarm time is not after the stored instant, the alarm belongs to the next day,
        // and the lenient Calendar rolls over month ends. Example: a timestamp at 10:00 with an
        // 08:30 alarm gives 08:30 on the following day.
        if (nCalendar.getTimeInMillis() >= aCalendar.getTimeInMillis()) {
            aCalendar.set(Calendar.DAY_OF_MONTH, aCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // This compares the alarm with the current clock, not with the stored instant: 1 while it
        // is still ahead or exactly now, 0 once it has passed.
        int switchstate = aCalendar.getTimeInMillis() >= DateTimeUtils.nowMillis() ? 1 : 0;
        Log.d("", "aCalendar.getTimeInMillis():" + aCalendar.getTimeInMillis());
        Log.d("", "TimeUtil.now():" + DateTimeUtils.nowMillis());
        return switchstate;
    }

    public static ClockEntity fromJson(JSONObject json) {
        ClockEntity clock = new ClockEntity();

        try {
            clock.setSwitchState(json.getInt("44"));
            clock.setHour(json.getInt("41"));
            clock.setMinute(json.getInt("42"));
            // There are eight slots, and the JSON array fills them from index 0. Slot 7 is then
            // forced false, so anything the array put there is discarded. An array longer than
            // eight entries throws ArrayIndexOutOfBoundsException, which the JSONException handler
            // does not catch.
            boolean[] weekdays = new boolean[8];
            JSONArray weekdaysArray = json.getJSONArray("43");
            for (int i = 0; i < weekdaysArray.length(); i++) {
                weekdays[i] = weekdaysArray.getInt(i) == 0 ? false : true;
            }
            weekdays[7] = false;

            clock.setWeekdays(weekdays);

            clock.setTimestamp(json.getLong("45"));

            // Only a switched-on alarm with no repeat day is re-evaluated; repeating alarms keep
            // the stored state.
            if ((clock.getSwitchState() == 1) && isNoRepeat(weekdays)) {
                clock.setSwitchState(computeAlarmState(clock.getTimestamp(), clock.getHour(), clock.getMinute()));
                Log.d("", "MyClockEntity.getSwitchState()" + clock.getSwitchState());
            }

            Log.d("", "MyClockEntity.getSwitchState()" + clock.getSwitchState());
        } catch (JSONException e) {
            // Any JSON error discards the partly filled entity, so callers must handle a null
            // result.
            clock = null;
            e.printStackTrace();
        }
        return clock;
    }

    /**
     * Returns true when no slot is set, including for an empty array; a null array throws
     * NullPointerException.
     */
    public static boolean isNoRepeat(boolean[] weekdays) {
        for (int i = 0; i < weekdays.length; i++) {
            if (weekdays[i]) {
                return false;
            }
        }
        return true;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWeekdays(boolean[] weekdays) {
        this.weekdays = weekdays;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public boolean[] getWeekdays() {
        return weekdays;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

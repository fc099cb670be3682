/*
 * Builds the POST form for one day's step report from a DayData and sends it through
 * HttpRequest.send.
 */
package com.cymetro.mondeerscale.platform.qq.upload;

import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;
import com.cymetro.mondeerscale.util.DateTimeUtils;

/**
 * Reports one day's steps of the logged-in QQ user to QQ Health.
 */
public class SportUpload extends HttpRequest {
    private final DayData day;

    public SportUpload(DayData day) {
        super(HttpConstants.HttpMethod.POST, "https://openmobile.qq.com/v3/health/report_steps");
        this.day = day;
    }

    @Override
    protected RequestParams buildParams() {
        // The time is the day's text parsed by DateTimeUtils.parseMillisDefault and cut to whole
        // seconds by integer division; steps, distance and calories go as DayData returns them,
        // and duration is already in seconds.
        return QqAuthManager.getInstance().authParams()
                .put("time", String.valueOf(DateTimeUtils.parseMillisDefault(day.getTimeText()) / 1000))
                .put("steps", String.valueOf(day.getSteps()))
                .put("distance", String.valueOf(day.getDistance()))
                .put("calories", String.valueOf(day.getCalories()))
                .put("duration", String.valueOf(day.getDurationSeconds()));
    }
}

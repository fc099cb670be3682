/*
 * Builds the POST form for one sleep report from a SleepRecord and sends it through
 * HttpRequest.send.
 */
package com.cymetro.mondeerscale.platform.qq.upload;

import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;

/**
 * Reports one night's sleep of the logged-in QQ user to QQ Health; times are in seconds.
 */
public class SleepUpload extends HttpRequest {
    private final SleepRecord record;

    public SleepUpload(SleepRecord record) {
        super(HttpConstants.HttpMethod.POST, "https://openmobile.qq.com/v3/health/report_sleep");
        this.record = record;
    }

    @Override
    protected RequestParams buildParams() {
        // time and end_time both carry the end timestamp, and the start, total and awake values go
        // as the record returns them, with no unit conversion here; authParams opens the body, so
        // the QQ identity keys come first.
        return QqAuthManager.getInstance().authParams()
                .put("time", String.valueOf(record.getEndTimestamp()))
                .put("start_time", String.valueOf(record.getStartTimestamp()))
                .put("end_time", String.valueOf(record.getEndTimestamp()))
                .put("total_time", String.valueOf(record.computeTotal()))
                .put("awake_time", String.valueOf(record.computeAwakeTime()));
    }
}

/*
 * Builds the form body for one weighing report and sends it as a POST through HttpRequest.send.
 */
package com.cymetro.mondeerscale.platform.qq.upload;

import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;
import com.cymetro.mondeerscale.net.qq.QqAuthManager;

/**
 * Reports one weighing of the logged-in QQ user to QQ Health.
 */
public class BodyFatUpload extends HttpRequest {
    private final BodyFatRecord record;

    public BodyFatUpload(BodyFatRecord record) {
        super(HttpConstants.HttpMethod.POST, "https://openmobile.qq.com/v3/health/report_weight");
        this.record = record;
    }

    @Override
    protected RequestParams buildParams() {
        // authParams comes first, so the QQ identity keys lead the ordered body; the record's
        // millisecond time becomes whole seconds by integer division, so 1999 ms gives 1.
        return QqAuthManager.getInstance().authParams()
                .put("time", String.valueOf(record.getTimeMillis() / 1000))
                .put("weight", String.valueOf(record.getWeight()))
                .put("bmi", String.valueOf(record.getBmi()))
                .put("fat_per", String.valueOf(record.getFatRate()));
    }
}

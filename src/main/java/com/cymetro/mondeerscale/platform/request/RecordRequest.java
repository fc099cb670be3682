package com.cymetro.mondeerscale.platform.request;

import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;

/**
 * Tells the WeChat sport service (the host SubscribeStateRequest asks) that a day's record of the
 * user with this union id was updated.
 */
public class RecordRequest extends HttpRequest {
    private final int recordTime;
    private final int askNum;
    private final String unionId;

    /**
     * recordTime is in seconds since the epoch.
     */
    public RecordRequest(int recordTime, int askNum, String unionId) {
        super(HttpConstants.HttpMethod.POST, "http://sport.service.example/WeiXinService/wx/record");
        this.recordTime = recordTime;
        this.askNum = askNum;
        this.unionId = unionId;
    }

    @Override
    protected RequestParams buildParams() {
        return new RequestParams().put("unionid", unionId).put("recordTime", String.valueOf(recordTime))
                .put("askNum", String.valueOf(askNum));
    }
}

/*
 * Builds a GET request asking the service for a user's subscription state, keyed by the union id
 * given at construction.
 */
package com.cymetro.mondeerscale.wechat.api;

import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;

public class SubscribeStateRequest extends HttpRequest {

    private String unionId;

    public SubscribeStateRequest(String unionId) {
        super(HttpConstants.HttpMethod.GET, "http://sport.service.example/WeiXinService/wx/subscribeState");
        this.unionId = unionId;
    }

    @Override
    protected RequestParams buildParams() {
        // The union id is the only query value and is sent without checks.
        return new RequestParams().put("unionid", unionId);
    }
}

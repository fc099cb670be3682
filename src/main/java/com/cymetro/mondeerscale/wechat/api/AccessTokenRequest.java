/*
 * Builds the GET request that exchanges a WeChat OAuth authorization code for an access token,
 * sending the app id and secret from AppConfig with the code given at construction.
 */
package com.cymetro.mondeerscale.wechat.api;

import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.net.http.HttpConstants;
import com.cymetro.mondeerscale.net.http.HttpRequest;
import com.cymetro.mondeerscale.net.http.RequestParams;

public class AccessTokenRequest extends HttpRequest {

    private String appId = AppConfig.wechatAppId;
    private String appSecret = AppConfig.wechatAppSecret;
    private String grantType = "authorization_code";
    private String code;

    public AccessTokenRequest(String code) {
        super(HttpConstants.HttpMethod.GET, "https://api.weixin.qq.com/sns/oauth2/access_token");
        this.code = code;
    }


    @Override
    protected RequestParams buildParams() {
        // The four query values are attached each time, and the code is passed on without checks.
        return new RequestParams().put("appid", appId).put("secret", appSecret).put("code", code).put("grant_type", grantType);
    }
}

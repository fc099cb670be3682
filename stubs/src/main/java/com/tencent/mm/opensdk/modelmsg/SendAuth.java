// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat Open SDK's sign-in messages.
 */
public class SendAuth {
    /**
     * Sign-in request: the scope, and the state echoed in the response.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Sign-in response: the code to exchange for a token.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}

// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat Open SDK's event handler: a(request) for requests from WeChat,
 * a(response) for responses.
 */
public interface IWXAPIEventHandler {
    void a(BaseReq request);

    void a(BaseResp response);
}

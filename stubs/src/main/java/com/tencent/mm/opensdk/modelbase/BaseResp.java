// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat Open SDK's base response: errCode is the error code, 0 meaning
 * success.
 */
public abstract class BaseResp {
    public int errCode;
}

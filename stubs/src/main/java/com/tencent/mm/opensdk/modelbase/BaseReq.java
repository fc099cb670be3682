// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat Open SDK's base request.
 */
public abstract class BaseReq {
}

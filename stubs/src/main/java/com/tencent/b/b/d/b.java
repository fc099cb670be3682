// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.d;

/**
 * Stand-in for the WeChat Open SDK's base response (BaseResp), under the obfuscated name b the
 * app uses; a is the error code, 0 meaning success.
 */
public abstract class b {
    public int a;
}

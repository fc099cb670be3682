// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.d;

/**
 * Stand-in for the WeChat Open SDK's base request (BaseReq), under the obfuscated name a_2 the app
 * uses.
 */
public abstract class a_2 {
}

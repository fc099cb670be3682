// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.h;

/**
 * Stand-in for the WeChat Open SDK's API handle (IWXAPI), under the obfuscated name a_2 the app
 * uses.
 */
public interface a_2 {
    /**
     * Registers the app id.
     */
    boolean a(String appId);

    /**
     * Whether WeChat is installed.
     */
    boolean a();

    /**
     * Hands a request to WeChat; false when it cannot be sent.
     */
    boolean a(com.tencent.b.b.d.a_2 request);

    /**
     * Hands WeChat's answer, the intent that started the app's wxapi.WXEntryActivity, to the
     * handler; false when the intent carries none.
     */
    boolean a(android.content.Intent intent, b handler);

    /**
     * Releases the handle.
     */
    void b();
}

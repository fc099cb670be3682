// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.h;

/**
 * Stand-in for the WeChat Open SDK's event handler (IWXAPIEventHandler), under the obfuscated
 * name b the app uses: a(request) for requests from WeChat, a(response) for responses.
 */
public interface b {
    void a(com.tencent.b.b.d.a_2 request);

    void a(com.tencent.b.b.d.b response);
}

// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.f;

/**
 * Stand-in for the WeChat Open SDK's sign-in messages (SendAuth), under the obfuscated name c the
 * app uses.
 */
public class c {
    /**
     * Sign-in request: c is the scope, d the state echoed in the response.
     */
    public static class a_2 extends com.tencent.b.b.d.a_2 {
        public String c;
        public String d;
    }

    /**
     * Sign-in response: e is the code to exchange for a token.
     */
    public static class b extends com.tencent.b.b.d.b {
        public String e;
    }
}

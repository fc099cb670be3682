// Stand-in for the WeChat Open SDK (obfuscated package com.tencent.b.b), which is not served.
package com.tencent.b.b.e;

/**
 * Stand-in for the WeChat Open SDK's open-profile messages (JumpToBizProfile), under the
 * obfuscated name b the app uses.
 */
public class b {
    /**
     * Request to open a profile: c is the account, d the extra message, e the profile type.
     */
    public static class a_2 extends com.tencent.b.b.d.a_2 {
        public String c;
        public String d;
        public int e;
    }
}

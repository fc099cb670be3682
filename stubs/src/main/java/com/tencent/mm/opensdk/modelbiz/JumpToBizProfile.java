// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's open-profile messages.
 */
public class JumpToBizProfile {
    /**
     * Request to open a profile: the account, the extra message and the profile type.
     */
    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;
    }
}

// Stand-in for ShareSDK (cn.sharesdk), which is not served: sign-in and share without a network.
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Twitter platform name and share params.
 */
public class Twitter {
    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }
}

// Stand-in for ShareSDK (cn.sharesdk), which is not served: sign-in and share without a network.
package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform name.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}

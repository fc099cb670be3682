// Stand-in for ShareSDK (cn.sharesdk), which is not served: sign-in and share without a network.
package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's record of a platform's authorised user.
 */
public class PlatformDb {
    String userId;
    String token;
    String userName;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}

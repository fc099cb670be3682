// Stand-in for the Baidu location SDK (com.baidu.location), which is not served; fixes come from LocationManager.
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix listener.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

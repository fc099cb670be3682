// Stand-in for the Baidu location SDK (com.baidu.location), which is not served; fixes come from LocationManager.
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. Only the scan span is used: fixes come
 * from Android's GPS provider as they are, whatever mode, direction or coordinate type is asked.
 */
public class LocationClientOption {
    int scanSpan;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    /**
     * Milliseconds between fixes.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
    }
}

package com.cymetro.mondeerscale.model;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A device of the account (wristband "K1"/"K1MINI", the scale "SCALE", or the "H1"/"L1" entries
 * of an outdated band) and what is known of its firmware upgrade.
 * <p>
 * The device sends 18 bytes: 0 parent type (1 anti-loss tag, otherwise band), 1 sub type (0 no
 * screen, 1 64x32, 2 96x16), 2 state, 3 hardware version, 4 and 5 the firmware version as two
 * ASCII digits ("1" and "5" for 1.5), 6-11 the model name and 12-17 the serial number, both
 * ASCII padded with zeros.
 * <p>
 * Names for one value: id, model, deviceModel, deviceName and type are the model name; the
 * update text is also the description; updateNote is also versionDescrib; updateFile is also
 * url; newVersion is also set as version; the version log (and scale log) is the version name.
 */
public class DeviceInfo implements Serializable {

    private String model;
    private int deviceType;
    private int parentType;
    private int subDeviceType;
    private int state;
    private byte hardwareVersion;
    private byte mainVersion;
    private byte subVersion;
    private String serialNumber = "";
    private boolean forceUpgrade;
    private boolean upgradable = true;
    private String newVersion = "";
    private String updateText = "";
    private String updateNote = "";
    private String updateInfo = "";
    private String updateFile = "";
    private String appVersion = "";

    /** A device known only by model, e.g. one the band reported as needing new firmware. */
    public DeviceInfo(boolean forceUpgrade, String model) {
        this.forceUpgrade = forceUpgrade;
        this.model = model;
    }

    public static DeviceInfo parse(byte[] bytes) {
        DeviceInfo info = new DeviceInfo(false, ascii(bytes, 6, 6));
        info.parentType = bytes[0] & 0xff;
        info.subDeviceType = bytes[1] & 0xff;
        info.state = bytes[2] & 0xff;
        info.hardwareVersion = bytes[3];
        info.mainVersion = bytes[4];
        info.subVersion = bytes[5];
        info.serialNumber = ascii(bytes, 12, 6);
        return info;
    }

    private static String ascii(byte[] bytes, int start, int length) {
        int end = start;
        while (end < start + length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, start, end - start, StandardCharsets.US_ASCII);
    }

    /** The firmware version, e.g. "1.5". */
    public String getVersionName() {
        return new String(new byte[]{mainVersion, '.', subVersion}, StandardCharsets.US_ASCII);
    }

    /** True when forced, or when the server has a different firmware version than the device. */
    public boolean needsUpgrade() {
        return forceUpgrade || (newVersion.length() > 0 && !newVersion.equals(getVersionName()));
    }

    /** Needs an upgrade and the firmware files for it were found. */
    public boolean isUpgradable() {
        return upgradable && needsUpgrade();
    }

    public void setUpgradable(boolean upgradable) {
        this.upgradable = upgradable;
    }

    public void setUpgradeFlag(boolean upgradable) {
        this.upgradable = upgradable;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    /** The device as the upgrade screen names it, e.g. "K1 1.5". */
    public String getDeviceString() {
        return model + " " + getVersionName();
    }

    public String getId() {
        return model;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceModel() {
        return model;
    }

    public String getDeviceName() {
        return model;
    }

    public String getType() {
        return model;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** 0 wristband, 2 scale. */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getParentType() {
        return parentType;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public int getState() {
        return state;
    }

    public String getDeviceVersion() {
        return String.valueOf(hardwareVersion);
    }

    public String getSoftwareVersion() {
        return getVersionName();
    }

    public String getVersionLog() {
        return getVersionName();
    }

    public String getScaleLog() {
        return getVersionName();
    }

    public void setMainVersion(byte mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setSubVersion(byte subVersion) {
        this.subVersion = subVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getDescription() {
        return updateText;
    }

    public void setUpdateDescription(String updateText) {
        this.updateText = updateText;
    }

    public void setDescription(String updateText) {
        this.updateText = updateText;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public void setVersionDescrib(String updateNote) {
        this.updateNote = updateNote;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUpdateInfoForWeb() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setUpdateFile(String updateFile) {
        this.updateFile = updateFile;
    }

    public void setUrl(String updateFile) {
        this.updateFile = updateFile;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{model=" + model + ", type=" + deviceType + ", version=" + getVersionName()
                + ", newVersion=" + newVersion + ", serial=" + serialNumber + "}";
    }
}

/*
 * Persists app settings in two SharedPreferences files: loginPrefs (file LOGINUSER) for data tied
 * to the logged-in user, which clearLoginInfo wipes as a whole, and globalPrefs for settings kept
 * across logins. A single lazily created instance opens both files at construction through
 * App.getInstance(), so the application object must exist before the first getInstance call. Most
 * setters write with commit, which returns after the write completes, while some use apply, which
 * writes in the background. Two methods reach past storage: setSportGoal pushes the goal to the
 * device over BLE, and getBluetoothAddress checks transport availability.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BleTransportManager;
import com.cymetro.mondeerscale.protocol.DeviceGoals;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.model.SensorPacket;

public class SettingsStore {

    public final String globalParamPrefName = "SYSTEM_GLOBAL_PARAM_SETTING";
    public final String ringSwitchKey = "SYSTEM_RING_SWITCH";
    public final String vibratorSwitchKey = "SYSTEM_VIBRATOR_SWITCH";
    public final String gpsGoalFinishKey = "LAST_TIME_GPS_SPORTS_GOAL_FINISH";

    /**
     * Holds per-login data such as upload flags, goals, device addresses, credentials and
     * counters; clearLoginInfo empties this file only.
     */
    SharedPreferences loginPrefs = App.getInstance()
            .getSharedPreferences("LOGINUSER", Context.MODE_APPEND);

    /**
     * Holds settings kept across logins, such as unit, language, notification, fitness-service and
     * launch flags.
     */
    private SharedPreferences globalPrefs = App.getInstance()
            .getSharedPreferences(globalParamPrefName, Context.MODE_PRIVATE);

	private static SettingsStore instance;
	/**
	 * synchronized keeps two threads from each creating an instance on first use.
	 */
	public static synchronized SettingsStore getInstance() {
        if (instance == null)
            instance = new SettingsStore();

        return instance;
    }

    private SettingsStore() {
    }

    /**
     * Keeps type a valid bit index for a 32-bit int, so 1 << type never wraps around; 32 or -1
     * throws.
     */
    private void validateType(int type) {
        if(!(type >= 0 && type <= 31))
            throw new RuntimeException("type 要在0-31之间："+type);
    }

    public int getUploadFlag() {
        return loginPrefs.getInt("UploadFlag", 0);
    }

    public void setUploadFlag(int uploadFlag) {
        loginPrefs.edit().putInt("UploadFlag", uploadFlag).commit();
    }

    /** 上传标志中指定位是否已置位 */
    public boolean isUploadFlagSet(int type) {
        validateType(type);
        // << binds tighter than &, so this masks one bit; e.g. flag 13 (binary 1101) with type 2
        // tests 4 and gives true, with type 1 tests 2 and gives false.
        return (getUploadFlag() & 1 << type) != 0;
    }

    /** 置位上传标志中的指定位 */
    public void addUploadFlag(int type) {
        validateType(type);
        // OR sets the bit and keeps the others, e.g. 5 with type 3 becomes 13; setting a bit that
        // is already set changes nothing.
        setUploadFlag(getUploadFlag() | 1 << type);
    }

    /** 清除上传标志中的指定位 */
    public void removeUploadFlag(int type) {
        validateType(type);
        // AND with the inverted mask clears only this bit, e.g. 13 with type 2 becomes 9.
        setUploadFlag(getUploadFlag() & ~(1 << type));
    }

    public WeightDisplay.WeightUnit getScalesUnit(){
        String value = globalPrefs.getString("ScalesUnit_NEW", WeightDisplay.WeightUnit.UNIT_KG.name());
        // An unset key yields UNIT_KG; valueOf throws IllegalArgumentException if the stored name
        // matches no WeightUnit constant.
        return WeightDisplay.WeightUnit.valueOf(value);
    }

    public void setScalesUnit(WeightDisplay.WeightUnit unit){
        globalPrefs.edit().putString("ScalesUnit_NEW", unit.name()).commit();
    }

    public String getQQHealthLoginInfo() {
        return loginPrefs.getString("QQHealthLoginInfo", "");
    }

    public void setQQHealthLoginInfo(String qqHealthLoginInfo) {
        loginPrefs.edit().putString("QQHealthLoginInfo", qqHealthLoginInfo).apply();
    }

    public String getWeChatUnionId() {
        return loginPrefs.getString("WeChatUnionId", "");
    }

    public void setWeChatUnionId(String wechatunionid) {
        loginPrefs.edit().putString("WeChatUnionId", wechatunionid).apply();
    }

    public int getNotificationType() {
        // -1 marks that no notification type has been stored yet.
        return globalPrefs.getInt("notificationType", -1);
    }

    public void setNotificationType(int type) {
        globalPrefs.edit().putInt("notificationType", type).apply();
    }

    public boolean isNeedEmailListener() {
        return globalPrefs.getBoolean("needEmailListener", false);
    }

    public void setNeedEmailListener(boolean needListener) {
        globalPrefs.edit().putBoolean("needEmailListener", needListener).apply();
    }

    public long getSportUpdateTime() {
        return loginPrefs.getLong("SportUpdateTime", 0);
    }

    public void setSportUpdateTime(long time) {
        SharedPreferences.Editor edit = loginPrefs.edit();
        edit.putLong("SportUpdateTime", time);
        edit.commit();
    }

    /**  获取APP当前语言  */
    public String getDefaultLanguage() {
        return globalPrefs.getString("defaultLanguage", "");
    }

    /**  设置APP当前语言  */
    public void setDefaultLanguage(String defaultLanguage) {
        globalPrefs.edit().putString("defaultLanguage", defaultLanguage).apply();
    }

    public String getDefaultLanguageCountry() {
        return globalPrefs.getString("defaultLanguageCountry", "");
    }

    public void setDefaultLanguageCountry(String defaultLanguageCountry) {
        globalPrefs.edit().putString("defaultLanguageCountry", defaultLanguageCountry).apply();
    }

    /** 设置语音播报的声音 */
    public void setSexAudio(int sex){
        globalPrefs.edit().putInt("SexAudio", sex).apply();
    }

    /** 获取语音播报的声音 */
    public int getSexAudio(){
        return globalPrefs.getInt("SexAudio", 1);
    }

    /** google fit 状态 */
    public boolean isGoogleFit(){
        return globalPrefs.getBoolean("GOOGLE_FIT", true);
    }

    /** 设置google fit 状态 */
    public void setGoogleFit(boolean isGoogleFit){
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("GOOGLE_FIT", isGoogleFit);
        editor.commit();
    }

    /**Fit bit 状态*/
    public boolean isFitBit(){
        return globalPrefs.getBoolean("FIT_BIT", false);
    }

    /**设置Fitbit 状态*/
    public void setFitBit(boolean isFitBit){
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("FIT_BIT", isFitBit);
        editor.commit();
    }


    /** 获取授权Token */
    public String getFitBitToken(){
        return globalPrefs.getString("FIT_BIT_TOKEN", "");
    }

    /** 设置授权Token */
    public void  setFitBitToken(String token){
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("FIT_BIT_TOKEN", token);
        editor.commit();
    }

    /** 设置授权到期时间 */
    public void setFitBitExpires(String expires){
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("FIT_BIT_EXPIRES", expires);
        editor.commit();
    }

    /** 获取Fitbit  userId */
    public String getFitBitUserId(){
        return globalPrefs.getString("FIT_BIT_USER_ID", "");
    }

    /** 设置Fitbit userId */
    public void  setFitBitUserId(String userId){
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("FIT_BIT_USER_ID", userId);
        editor.commit();
    }

    /**
     * 未读消息数
     */
    public void setNoticeNum(int num) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // Negative counts are stored as 0, so the counter stays non-negative.
        if(num >= 0)
            editor.putInt("SYSTEM_NOTICE_NUM", num);
        else
            editor.putInt("SYSTEM_NOTICE_NUM", 0);
        editor.commit();
    }

    /**
     * 获取未读消息数
     */
    public int getNoticeNum() {
        return loginPrefs.getInt("SYSTEM_NOTICE_NUM", 0);
    }

    /**
     * 未读消息数加一
     */
    public void increaseNoticeNum() {
        int current = getNoticeNum();
        SharedPreferences.Editor editor = loginPrefs.edit();
        int num = current + 1;
        // With a non-negative stored count this writes current + 1, e.g. 3 becomes 4.
        if (current >= 0)
            editor.putInt("SYSTEM_NOTICE_NUM", num);
        editor.commit();
    }

    /**
     * 未读消息数减一
     */
    public void decreaseNoticeNum() {
        int current = getNoticeNum();
        SharedPreferences.Editor editor = loginPrefs.edit();
        int num = current - 1;
        // The count floors at 0: 3 becomes 2, while 0 stays 0.
        if (current > 0)
            editor.putInt("SYSTEM_NOTICE_NUM", num);
        else
            editor.putInt("SYSTEM_NOTICE_NUM", 0);
        editor.commit();
    }

    public void setFamilyMemberCurrent(int type, int memberId) {
        loginPrefs.edit().putInt("family_member_cur_type", type)
                .putInt("family_member_cur_memberId", memberId)
                .commit();
    }

    public int getFamilyMemberType() {
        return loginPrefs.getInt("family_member_cur_type", 1);
    }

    public int getFamilyMemberId() {
        // The default runs Integer.valueOf(App.getCurrentUserId()) on every call, even when a
        // member id is stored, and throws NumberFormatException if that id is not numeric.
        return loginPrefs.getInt("family_member_cur_memberId", Integer.valueOf(App.getCurrentUserId()));
    }

    public void setBluetoothAddress(int type, String address) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // A null address leaves the stored value untouched, and types other than 1 and 3 write
        // nothing, though commit still runs.
        if (address != null) {
            if (type == 1)
                editor.putString("BLUETOOTH_ADRESS", address);
            else if (type == 3)
                editor.putString("bluetooth_scale_adress", address);
        }
        editor.commit();
    }

    public String getBluetoothAddress(int type) {
        if (type == 1) {
            return loginPrefs.getString("BLUETOOTH_ADRESS", "").trim();
        } else if (type == 3) {
            // For type 3, an unavailable transport 1 hides any stored scale address by returning
            // an empty string.
            if (BleTransportManager.getTransport(1).isUnavailable())
                return "";
            return loginPrefs.getString("bluetooth_scale_adress", "").trim();
        } else {
            // Any other type falls back to the type 1 key, without trimming.
            return loginPrefs.getString("BLUETOOTH_ADRESS", "");
        }
    }

    public String getOldClock() {
        return loginPrefs.getString("OLDCLOCK", "");
    }

    public void setOldClock(String oldclock) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("OLDCLOCK", oldclock);
        editor.commit();
    }

    public void setVisitorWeightModifyTime(long time) {
        loginPrefs.edit().putLong("VisitorWeightModifyTime", time).commit();
    }

    public int getSportGoal() {
        // Falls back to DeviceGoals.DEFAULT_SPORT_GOAL when no goal has been saved.
        return loginPrefs.getInt("SYSTEM_SPORT_GOAL", DeviceGoals.DEFAULT_SPORT_GOAL);
    }

    public void setSportGoal(int num) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // Zero or negative goals are not stored.
        if (num > 0) {
            Log.e("SettingsStore", "保存步数目标; " + num);
            editor.putInt("SYSTEM_SPORT_GOAL", num);
        }
        editor.commit();

        // Sends the goal read back from storage, so a rejected num resends the previous or default
        // goal to the device rather than num.
        BleManager.getInstance().getCommandSender().sendStepGoal(new IntBytes(getSportGoal()));
    }

    public int getSleepGoal() {
        return loginPrefs.getInt("SYSTEM_SLEEP_GOAL", DeviceGoals.DEFAULT_SLEEP_GOAL);
    }

    public void setSleepGoal(int num) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // Only positive goals are saved; others leave the stored or default value in place.
        if (num > 0) {
            editor.putInt("SYSTEM_SLEEP_GOAL", num);
        }
        editor.commit();
    }

    public void setHaveChengCode(boolean have) {
        loginPrefs.edit().putBoolean("getHaveChengCode", have).commit();
    }

    public boolean getHaveChengCode() {
        return loginPrefs.getBoolean("getHaveChengCode", false);
    }

    public void setRingSwitch(boolean ring) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("SYSTEM_RING_SWITCH", ring);
        editor.commit();
    }

    public boolean isRingSwitch() {
        return globalPrefs.getBoolean("SYSTEM_RING_SWITCH", true);
    }

    public void setVibratorSwitch(boolean vibrator) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("SYSTEM_VIBRATOR_SWITCH", vibrator);
        editor.commit();
    }

    public void setVoiceSwitch(boolean voice) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("SYSTEM_VOICE_SWITCH", voice);
        editor.commit();
    }

    public boolean isVoiceSwitch() {
        return globalPrefs.getBoolean("SYSTEM_VOICE_SWITCH", true);
    }

    /**
     * 登錄或註冊
     */
    public void setLoginOrThe(String loginorthe) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // A null value keeps the previous flag.
        if (loginorthe != null) {
            editor.putString("loginorthe", loginorthe);

        }
        editor.commit();
    }

    public String getLoginOrThe() {
        return loginPrefs.getString("loginorthe", "");
    }

    public void setLoginCredentials(String name, String pass) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        // Each null argument keeps its stored value, so the name or the password can be updated
        // alone.
        if (name != null) {
            editor.putString("LOGINUSERNAME", name);
        }
        if (pass != null) {
            editor.putString("LOGINPASSWORD", pass);
        }
        editor.commit();
    }

    public String getLoginPassword() {
        return loginPrefs.getString("LOGINPASSWORD", "");
    }

    public String getLoginUserName() {
        // Returns "User" when no name has been stored.
        return loginPrefs.getString("LOGINUSERNAME", "User");
    }

    public void setLoginUserId(String login) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        if (login != null) {
            editor.putString("LOGINUSERID", login);
        }
        editor.commit();
    }

    public String getLoginUserId() {
        // Defaults to App.DEFAULT_USER_ID when no login has been stored.
        return loginPrefs.getString("LOGINUSERID", App.DEFAULT_USER_ID);
    }

    /** 清空登录用户的全部设置 */
    public void clearLoginInfo() {
        // Removes every key in the login file, including upload flags, goals, device addresses and
        // credentials; globalPrefs is kept.
        loginPrefs.edit().clear().commit();
    }

    /**
     * The methods from here down to setDeviceAddress are aliases that delegate to the methods
     * above under other names.
     */
    public String getUserId() {
        return getLoginUserId();
    }

    public String getPassword() {
        return getLoginPassword();
    }

    public String getLoginFlag() {
        return getLoginOrThe();
    }

    public void setLoginFlag(String loginFlag) {
        setLoginOrThe(loginFlag);
    }

    public void clearAll() {
        clearLoginInfo();
    }

    public void decrementNoticeNum() {
        decreaseNoticeNum();
    }

    public String getDeviceAddress(int type) {
        return getBluetoothAddress(type);
    }

    public void setDeviceAddress(int type, String address) {
        setBluetoothAddress(type, address);
    }

    /** Unread message count last reported by the server (getMessageCount). */
    public int getMessageCount() {
        return loginPrefs.getInt("MESSAGE_COUNT", 0);
    }

    public void setMessageCount(int count) {
        loginPrefs.edit().putInt("MESSAGE_COUNT", count).commit();
    }

    /** Whether the scale still waits for its first binding. */
    public void setFirstBind(boolean firstBind) {
        loginPrefs.edit().putBoolean("FIRST_BIND", firstBind).commit();
    }

    public void setLastUpdateTime(String time) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        if (time != null) {
            editor.putString("SYSTEM_LAST_UPDATE_TIME", time);
        }
        editor.commit();
    }

    public String getLastUpdateTime() {
        return loginPrefs.getString("SYSTEM_LAST_UPDATE_TIME", "");
    }

    public void setGpsGoal(int num) {
        // Non-positive distances are ignored without a write; the default distance goal below is
        // 5000.
        if (num > 0) {
            Log.e("SettingsStore", "保存距离目标; " + num);
            loginPrefs.edit().putInt("system_gps_goal", num).commit();
        }
    }

    public int getGpsGoal() {
        return loginPrefs.getInt("system_gps_goal", 5000);
    }

    public void setSportGoalShow(boolean show) {
        loginPrefs.edit().putBoolean("system_sport_goal_show",show).commit();
    }

    public boolean isSportGoalShow() {
        return loginPrefs.getBoolean("system_sport_goal_show", false);
    }

    /**
     * 保存登入设定值
     */
    public void setSystemConfiguration(boolean flag) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putBoolean("SYSTEM_CONFIGURATION", flag);
        editor.commit();
    }

    /**
     * 获取启动页展示信息
     */
    public boolean isLaunchShow() {
        return globalPrefs.getBoolean("LAUCH_SHOW", true);
    }

    /**
     * 保存启动页展示信息
     */
    public void setLaunchShow(boolean flag) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putBoolean("LAUCH_SHOW", flag);
        editor.commit();
    }

    public void setLanguageStr(String language) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.putString("LAUG_STR", language);
        editor.commit();
    }

    public String getLanguageStr() {
        return globalPrefs.getString("LAUG_STR", "");
    }

    public void setMainActivityMode(int mode) {
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putInt("gps_dev_mainavtitiy_mode_num", mode);
        editor.commit();

    }

    public int getMainActivityMode() {
        return loginPrefs.getInt("gps_dev_mainavtitiy_mode_num", 1);
    }

    /** 上次完成GPS运动目标不是今天时返回true */
    public boolean shouldResetGpsGoal() {
        // Starts true, so a missing key, a thrown exception or a different day all report that the
        // goal should reset.
        boolean reset = true;
        try {
                long time = System.currentTimeMillis();
                // With no stored time the default is now, making lastTime equal time, so the
                // branch is skipped and true is returned.
                long lastTime = globalPrefs.getLong("LAST_TIME_GPS_SPORTS_GOAL_FINISH", time);
                if (time != lastTime) {
                    // The same calendar day, compared by start-of-day millis, means the goal was
                    // already finished today, so there is no reset.
                    if (DateTimeUtils.startOfDayMillis(lastTime) == DateTimeUtils.startOfDayMillis(time)) {
                        reset = false;
                    }
                }
        } catch (Exception e) {
        }

        return reset;
    }

    public void setGpsGoalFinishTime() {
            SharedPreferences.Editor editor = globalPrefs.edit();
            // Records now as the finish time that shouldResetGpsGoal reads.
            editor.putLong("LAST_TIME_GPS_SPORTS_GOAL_FINISH", System.currentTimeMillis());
            editor.commit();
    }

    public String getShakeSetting() {
        // When unset, the default comes from SensorPacket.createEmpty().
        return globalPrefs.getString("shake_setting", SensorPacket.createEmpty());
    }

    public void setShakeSetting(String shakeSetting) {
        globalPrefs.edit().putString("shake_setting", shakeSetting).commit();
    }
}

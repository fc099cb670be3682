/*
 * Holds one account's profile and the screen state that travels with it, with many accessor pairs
 * reading and writing the same field. fromJsonArray builds friend lists from a server reply, and
 * matches and getAge derive values for lists. Device settings live as one JSON string: getValue
 * parses it on each read, while putValue rewrites it and then saves the whole object through
 * UserInfoDao. Identity is the account id alone, through equals and hashCode, and the sport and
 * sleep targets come from SettingsStore, not from this object.
 */
package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account: the logged-in user's profile, a friend, a family member or a phone contact. Rows of
 * table user_info (UserInfoDao), keyed by the account id.
 * <p>
 * Several names stand for one value: id, userId and username are the account id; nick and
 * nickname the nickname; name and contactName the phone-book name; sex and gender; birthDate and
 * birthday; headPath, icon, avatarUrl and headUrl the avatar; phone and phoneNumber; mail and
 * email; type and userType; signature and introduce; blueAddress is the bound device's address;
 * deviceSetting and preferenceJson (a JSON object of setting strings keyed "1".."5");
 * sportGoal and sleepGoal are the stored columns, while sportTarget (= stepGoal) and sleepTarget
 * are the goals set on this phone (SettingsStore).
 */
public class UserInfo implements Serializable {

    /**
     * The only field that equals and hashCode look at; setId and setUsername write it too.
     */
    private String userId;
    private String nickname;
    private String signature;
    /**
     * A double, though the eight-argument constructor takes a float and widens it.
     */
    private double weight;
    private int height;
    private int gender;
    private String birthday;
    private String icon;
    private String phone;
    private String mail;
    private String modifiedTime;
    private String deviceSetting;
    private String recentSport;
    private int rank;
    private int points;
    private int type;
    private String blueAddress;
    private int sleepGoal;
    private int sportGoal;
    private String loginTime;

    // not stored: server and screen state
    private int level;
    private String equipment;
    private String sportsType;
    private String contactName;
    /**
     * Set by fromJsonArray to the one relation type the caller passes for the whole list.
     */
    private int relationType;
    private String friendId;
    private String updateTime;
    private String messageId;
    private String content1;
    private String content2;
    private boolean selected;
    /**
     * Per-key values for screens; as a non-transient field, everything put here is serialized with
     * the object, so serializing needs each value to be Serializable.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public UserInfo() {
    }

    /**
     * Every field not passed stays at its default, 0 or null.
     */
    public UserInfo(String signature, float weight, int height, int gender, String nickname, String userId,
                    String birthday, String icon) {
        this.signature = signature;
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.nickname = nickname;
        this.userId = userId;
        this.birthday = birthday;
        this.icon = icon;
    }

    /** A phone-book contact: its number and the name it is saved under. */
    public UserInfo(String phone, int gender, String contactName) {
        this.phone = phone;
        this.gender = gender;
        this.contactName = contactName;
    }

    /**
     * Friends as the server lists them (username, nickname, icon, gender, points, signature), each
     * given the relation type.
     */
    public static List<UserInfo> fromJsonArray(JSONArray array, int relationType) throws JSONException {
        // Returns an empty list for an empty array.
        List<UserInfo> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            UserInfo user = new UserInfo();
            // getString throws JSONException for an entry without a username, which ends the whole
            // call with no list; the opt calls give an empty string or 0 for missing fields.
            user.setUserId(json.getString("username"));
            user.setNickname(json.optString("nickname"));
            user.setIcon(json.optString("icon"));
            user.setGender(json.optInt("gender"));
            user.setPoints(json.optInt("points"));
            user.setSignature(json.optString("signature"));
            user.setRelationType(relationType);
            users.add(user);
        }
        return users;
    }

    /** Whether the nickname, name or phone number contains the keyword. */
    public boolean matches(String keyword) {
        // The search is case-sensitive and null fields are skipped; an empty keyword matches any
        // user with at least one of the three fields set, and a null keyword throws once a field
        // is non-null.
        return (nickname != null && nickname.contains(keyword))
                || (contactName != null && contactName.contains(keyword))
                || (phone != null && phone.contains(keyword));
    }

    /** Whole years since the birthday ("yyyy-MM-dd"); 0 without a valid birthday. */
    public int getAge() {
        // The length check guards the substrings below; a ten-character string with non-digits in
        // those spots throws NumberFormatException.
        if (birthday == null || birthday.length() < 10) {
            return 0;
        }
        // Uses the phone's current date in the default time zone.
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(birthday.substring(0, 4));
        // Month and day pack into one number, month times 100 plus day, so a birthday on month 6,
        // day 15 gives 615.
        int monthDay = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH counts from zero, hence the +1. If today packs to 301 against a birthday
        // of 615, the birthday has not come yet this year, so one year comes off the difference.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    /** The setting string under key index of the preference JSON, "" when unset. */
    public String getValue(int index) {
        // No settings yet reads as empty; optString also gives an empty string for a missing key,
        // and text that is not a JSON object lands in the catch.
        if (deviceSetting == null) {
            return "";
        }
        try {
            return new JSONObject(deviceSetting).optString(String.valueOf(index));
        } catch (JSONException e) {
            return "";
        }
    }

    /** Sets one setting string and stores the profile. */
    public void putValue(int index, String value) {
        try {
            // Starts from the stored JSON so the other keys survive; if that text does not parse,
            // the catch leaves deviceSetting as it was.
            JSONObject json = deviceSetting == null ? new JSONObject() : new JSONObject(deviceSetting);
            json.put(String.valueOf(index), value);
            deviceSetting = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the JSON step failed, and writes the whole profile on every call, so
        // setting several keys saves once per key.
        UserInfoDao.saveUser(this);
    }

    public String getSetting(int index) {
        return getValue(index);
    }

    public void saveSetting(int index, String value) {
        putValue(index, value);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /** Friends are the same when their account ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        String otherId = ((UserInfo) o).userId;
        // Null-safe: no method is called on a null id.
        return userId == null ? otherId == null : userId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return userId == null ? 0 : userId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return userId;
    }

    public void setId(String id) {
        // Changing the id changes equals and hashCode, so change it only while the object is
        // outside hash-based sets and maps.
        this.userId = id;
    }

    public String getUsername() {
        return userId;
    }

    public void setUsername(String username) {
        this.userId = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNick() {
        return nickname;
    }

    public void setNick(String nick) {
        this.nickname = nick;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIntroduce() {
        return signature;
    }

    public void setIntroduce(String introduce) {
        this.signature = introduce;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSex() {
        return gender;
    }

    public void setSex(int sex) {
        this.gender = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthDate() {
        return birthday;
    }

    public void setBirthDate(String birthDate) {
        this.birthday = birthDate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHeadPath() {
        return icon;
    }

    public void setHeadPath(String headPath) {
        this.icon = headPath;
    }

    public String getAvatarUrl() {
        return icon;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.icon = avatarUrl;
    }

    /**
     * Read-only alias of icon; set it through setIcon, setHeadPath or setAvatarUrl.
     */
    public String getHeadUrl() {
        return icon;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Writes mail, which getMail reads back.
     */
    public void setEmail(String email) {
        this.mail = email;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDeviceSetting() {
        return deviceSetting;
    }

    public void setDeviceSetting(String deviceSetting) {
        this.deviceSetting = deviceSetting;
    }

    public String getPreferenceJson() {
        return deviceSetting;
    }

    public void setPreferenceJson(String preferenceJson) {
        this.deviceSetting = preferenceJson;
    }

    public String getRecentSport() {
        return recentSport;
    }

    public void setRecentSport(String recentSport) {
        this.recentSport = recentSport;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Writes the same field getType reads.
     */
    public void setUserType(int userType) {
        this.type = userType;
    }

    public String getBlueAddress() {
        return blueAddress;
    }

    public void setBlueAddress(String blueAddress) {
        this.blueAddress = blueAddress;
    }

    public int getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    /** The sleep goal the user set on this phone (seconds). */
    public int getSleepTarget() {
        // Comes from SettingsStore and is the same for every UserInfo; setSleepGoal does not
        // change it.
        return SettingsStore.getInstance().getSleepGoal();
    }

    public int getSportGoal() {
        return sportGoal;
    }

    public void setSportGoal(int sportGoal) {
        this.sportGoal = sportGoal;
    }

    /** The step goal the user set on this phone. */
    public int getSportTarget() {
        // Like getSleepTarget, this ignores the sportGoal field and does not depend on which user
        // this is.
        return SettingsStore.getInstance().getSportGoal();
    }

    public int getStepGoal() {
        return getSportTarget();
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setSportsType(String sportsType) {
        this.sportsType = sportsType;
    }

    public String getContactName() {
        return contactName;
    }

    /**
     * Returns the phone-book name, not the nickname.
     */
    public String getName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Holds one circle activity, built from server JSON by the JSONObject constructor or
 * fromJsonArray, or field by field through the setters. Its identity is the uid alone: equals and
 * hashCode look only at uid, and getId, getUid and getUserId all return it. Because of this,
 * hash-based collections hold two copies with the same uid as one activity, even when their other
 * fields differ.
 */
package com.cymetro.mondeerscale.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity of a circle: a row of table activityforcicle (ActivityDao). Times are
 * "yyyy-MM-dd HH:mm:ss". The server's JSON uses the same names as the fields.
 */
public class ActivityInfo extends CircleItem {

    private String uid;
    private String groupId;
    private String createUserId;
    private String createTime;
    private String title;
    private String content;
    private String startTime;
    private String endTime;
    private String icon;
    private String place;
    /**
     * Stays 0 when the JSON has no "status" key.
     */
    private int status;
    private String isHot;
    private int userCount;
    private String updateTime;
    /**
     * Stays 0 when the JSON has no "role" key.
     */
    private int role;

    public ActivityInfo() {
    }

    /**
     * Missing keys never fail here: per org.json, optString gives "" and optInt gives 0, so an
     * object {"uid":"a1"} has title "" and userCount 0.
     */
    public ActivityInfo(JSONObject json) {
        uid = json.optString("uid");
        groupId = json.optString("groupId");
        createUserId = json.optString("createUserId");
        createTime = json.optString("createTime");
        title = json.optString("title");
        content = json.optString("content");
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        icon = json.optString("icon");
        place = json.optString("place");
        status = json.optInt("status");
        isHot = json.optString("isHot");
        userCount = json.optInt("userCount");
        updateTime = json.optString("updateTime");
        role = json.optInt("role");
    }

    /**
     * An element that is not a JSON object throws JSONException, and then no list is returned at
     * all. An empty array gives an empty list.
     */
    public static ArrayList<ActivityInfo> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<ActivityInfo> activities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            activities.add(new ActivityInfo(array.getJSONObject(i)));
        }
        return activities;
    }

    public String getId() {
        return uid;
    }

    /** An activity stands in user_relation under its uid. */
    @Override
    public String getUserId() {
        return uid;
    }

    /** Activities are the same when their uids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityInfo)) return false;
        String otherId = ((ActivityInfo) o).uid;
        // Null-safe, so two activities that both lack a uid are equal. One with uid "a1" never
        // equals one with a null uid.
        return uid == null ? otherId == null : uid.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null uid hashes to 0, and equal uids give equal hashes.
        return uid == null ? 0 : uid.hashCode();
    }

    public String getUid() {
        return uid;
    }

    /**
     * The uid is the object's identity. Changing it after the object is in a HashSet or used as a
     * HashMap key leaves it in the wrong bucket, where lookups no longer find it.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}

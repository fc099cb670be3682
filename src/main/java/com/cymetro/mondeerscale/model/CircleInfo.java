/*
 * Builds circles from the server's JSON one object at a time, with fromJsonArray mapping an array
 * to a list in the same order, and keeps the values as mutable fields behind getters and setters.
 * Identity rests on groupId alone: equals, hashCode, getCircleId and the CircleItem id all read
 * it. Two objects with the same group id but different other fields therefore count as one in sets
 * and maps. Changing groupId through its setter after the object is in a hash set or used as a map
 * key means later lookups will not find it there.
 */
package com.cymetro.mondeerscale.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle (group): a row of table circle (CircleStore). The server's JSON uses the same names as
 * the fields.
 */
public class CircleInfo extends CircleItem {

    private String groupId;
    private String groupName;
    private String groupOwner;
    private String createTime;
    private String groupSlogan;
    private int userCount;
    private int groupType;
    private String groupIcon;
    private String groupClassify;
    private String groupLabel;
    private String groupPlace;
    private double lat;
    private double lng;
    private String isHot;
    private String updateTime;

    public CircleInfo() {
    }

    /**
     * Reads every key with the opt methods, so a missing key never throws: strings become empty,
     * counts become 0, and lat and lng become NaN. An object lacking groupId thus gets an empty
     * id, and all such circles are equal to one another.
     */
    public CircleInfo(JSONObject json) {
        groupId = json.optString("groupId");
        groupName = json.optString("groupName");
        groupOwner = json.optString("groupOwner");
        createTime = json.optString("createTime");
        groupSlogan = json.optString("groupSlogan");
        userCount = json.optInt("userCount");
        groupType = json.optInt("groupType");
        groupIcon = json.optString("groupIcon");
        groupClassify = json.optString("groupClassify");
        groupLabel = json.optString("groupLabel");
        groupPlace = json.optString("groupPlace");
        // A missing position gives NaN, not 0. NaN is unequal even to itself under ==, so test it
        // with Double.isNaN.
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
        isHot = json.optString("isHot");
        updateTime = json.optString("updateTime");
    }

    /**
     * Throws JSONException, and returns no list at all, as soon as any element is not an object;
     * for example, [{...}, 3] fails at index 1. Keys missing inside an element do not throw. An
     * empty array gives an empty list.
     */
    public static ArrayList<CircleInfo> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<CircleInfo> circles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            circles.add(new CircleInfo(array.getJSONObject(i)));
        }
        return circles;
    }

    public String getCircleId() {
        return groupId;
    }

    /** A circle stands in user_relation under its group id. */
    @Override
    public String getUserId() {
        return groupId;
    }

    /** Circles are the same when their group ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircleInfo)) return false;
        String otherId = ((CircleInfo) o).groupId;
        // Treats two null ids as equal. A null id comes from the no-argument constructor, while
        // the JSON constructor yields an empty string instead.
        return groupId == null ? otherId == null : groupId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal group ids give equal hashes, and a null id hashes to 0.
        return groupId == null ? 0 : groupId.hashCode();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGroupSlogan() {
        return groupSlogan;
    }

    public void setGroupSlogan(String groupSlogan) {
        this.groupSlogan = groupSlogan;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupClassify() {
        return groupClassify;
    }

    public void setGroupClassify(String groupClassify) {
        this.groupClassify = groupClassify;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getGroupPlace() {
        return groupPlace;
    }

    public void setGroupPlace(String groupPlace) {
        this.groupPlace = groupPlace;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Holds one stored family row and turns the server's family JSON into it. The JSON constructor
 * stamps the current login and the moment of parsing, so each parsed row belongs to whoever is
 * signed in at that time. The extra getters and setUserCount are aliases over familyId, familyName
 * and updateN, so the N value and the member count are one stored field.
 */
package com.cymetro.mondeerscale.sql.greendao;

import com.cymetro.mondeerscale.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table FAMILY: the family of one login (loginId). familyId is the server's id of
 * the family and updateN its N value, the member count the scale compares with its own.
 */
public class Family {

    /**
     * Local row key, separate from familyId; the JSON constructor leaves it null and puts the
     * server's id into familyId.
     */
    private Long id;
    private String loginId;
    private Integer familyId;
    private String familyName;
    private String adminId;
    private Integer updateN;
    private java.util.Date createTime;
    private String signature;
    private String headIco;
    /**
     * The JSON constructor sets this to the time of parsing, not to a time sent by the server.
     */
    private java.util.Date lastUpdateTime;

    public Family() {
    }

    public Family(Long id) {
        this.id = id;
    }

    public Family(Long id, String loginId, Integer familyId, String familyName, String adminId, Integer updateN, java.util.Date createTime, String signature, String headIco, java.util.Date lastUpdateTime) {
        this.id = id;
        this.loginId = loginId;
        this.familyId = familyId;
        this.familyName = familyName;
        this.adminId = adminId;
        this.updateN = updateN;
        this.createTime = createTime;
        this.signature = signature;
        this.headIco = headIco;
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Reads the server's family_info object: uid, name, n, and optionally admin_id, create_time (ms),
     * signature and icon (the keys modifyFamily sends are uid, name, icon and signature).
     */
    public Family(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when uid, name or n is absent, while the opt
        // lookups do not throw. A missing create_time gives Date(0), the epoch. For
        // {"uid":12,"name":"Home","n":3} the result has familyId 12, updateN 3, the current user
        // as loginId and a null id.
        this(null, App.getCurrentUserId(), json.getInt("uid"), json.getString("name"), json.optString("admin_id"),
                json.getInt("n"), new java.util.Date(json.optLong("create_time")), json.optString("signature"),
                json.optString("icon"), new java.util.Date());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public Integer getUpdateN() {
        return updateN;
    }

    public void setUpdateN(Integer updateN) {
        this.updateN = updateN;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadIco() {
        return headIco;
    }

    public void setHeadIco(String headIco) {
        this.headIco = headIco;
    }

    public java.util.Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(java.util.Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    // KEEP METHODS - put your custom methods here

    public Integer getUid() {
        return familyId;
    }

    public String getName() {
        return familyName;
    }

    public Integer getNValue() {
        return updateN;
    }

    /**
     * Reads the same field as getNValue() and getUpdateN(), and is null whenever updateN was never
     * set.
     */
    public Integer getUserCount() {
        return updateN;
    }

    /**
     * Writes updateN, so it also changes what getNValue() and getUpdateN() return.
     */
    public void setUserCount(int userCount) {
        updateN = userCount;
    }
    // KEEP METHODS END

}

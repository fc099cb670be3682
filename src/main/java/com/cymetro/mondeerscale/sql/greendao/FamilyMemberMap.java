/*
 * Holds one stored link between a member and a family for the login, plus a flag, main, that lives
 * only in memory. Two full constructors exist, and the shorter one leaves needObtainHistoryData
 * null. The added getters and setters read and write the same stored fields under other names:
 * type for memberType, nick and nickname for nickName, and group id for familyId.
 */
package com.cymetro.mondeerscale.sql.greendao;

/**
 * Entity mapped to table FAMILY_MEMBER_MAP: puts a member (memberType 0 account, 1 record member;
 * memberId) into a family of the login, with the member's nick in the family and its weight range.
 */
public class FamilyMemberMap {

    private Long id;
    private String loginId;
    private Integer memberType;
    private Integer memberId;
    private Integer familyId;
    private java.util.Date joinTime;
    private String nickName;
    /**
     * Both weight bounds are nullable wrappers and are kept exactly as given.
     */
    private Float weightHigh;
    private Float weightLow;
    /**
     * Null, as the nine-argument constructor leaves it, is distinct from false, so code that
     * unboxes it needs a value to be set first.
     */
    private Boolean needObtainHistoryData;

    public FamilyMemberMap() {
    }

    public FamilyMemberMap(Long id) {
        this.id = id;
    }

    public FamilyMemberMap(Long id, String loginId, Integer memberType, Integer memberId, Integer familyId, java.util.Date joinTime, String nickName, Float weightHigh, Float weightLow, Boolean needObtainHistoryData) {
        this.id = id;
        this.loginId = loginId;
        this.memberType = memberType;
        this.memberId = memberId;
        this.familyId = familyId;
        this.joinTime = joinTime;
        this.nickName = nickName;
        this.weightHigh = weightHigh;
        this.weightLow = weightLow;
        this.needObtainHistoryData = needObtainHistoryData;
    }

    /**
     * Takes the arguments of the full constructor in the same order, minus the last one, and
     * passes null for that one.
     */
    public FamilyMemberMap(Long id, String loginId, Integer memberType, Integer memberId, Integer familyId, java.util.Date joinTime, String nickName, Float weightHigh, Float weightLow) {
        this(id, loginId, memberType, memberId, familyId, joinTime, nickName, weightHigh, weightLow, null);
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

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public java.util.Date getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(java.util.Date joinTime) {
        this.joinTime = joinTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Float getWeightHigh() {
        return weightHigh;
    }

    public void setWeightHigh(Float weightHigh) {
        this.weightHigh = weightHigh;
    }

    public Float getWeightLow() {
        return weightLow;
    }

    public void setWeightLow(Float weightLow) {
        this.weightLow = weightLow;
    }

    public Boolean getNeedObtainHistoryData() {
        return needObtainHistoryData;
    }

    public void setNeedObtainHistoryData(Boolean needObtainHistoryData) {
        this.needObtainHistoryData = needObtainHistoryData;
    }

    // KEEP METHODS - put your custom methods here

    /** Whether the member is the one picked on the scale screen; not stored. */
    private boolean main;

    public Integer getType() {
        return memberType;
    }

    /**
     * Unlike setMemberType, this takes an int, so a null type cannot be set through it.
     */
    public void setType(int type) {
        memberType = type;
    }

    public String getNick() {
        return nickName;
    }

    public void setNick(String nick) {
        nickName = nick;
    }

    /**
     * Returns the same value as getNick(), because both read nickName.
     */
    public String getNickname() {
        return nickName;
    }

    /**
     * Returns familyId, the family's id from the server, not the local row id.
     */
    public Integer getGroupId() {
        return familyId;
    }

    /**
     * Starts false on every new or reloaded object, so the pick has to be set again after each
     * load.
     */
    public boolean getMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
    // KEEP METHODS END

}

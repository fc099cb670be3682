/*
 * Holds one stored row for a member without an account, scoped to a login by loginId. The added
 * getters and setters are aliases over memberId, headIco and sex. The int versions unbox, so they
 * need the wrapped field to be set.
 */
package com.cymetro.mondeerscale.sql.greendao;

/**
 * Entity mapped to table NORMAL_MEMBER: a family member without an account (memberId is its
 * uid in the family; 0 is the visitor), stored per login.
 */
public class NormalMember {

    private Long id;
    private String loginId;
    private Integer memberId;
    private String headIco;
    /**
     * Kept as text; this class neither parses nor checks its format.
     */
    private String birthday;
    private Float height;
    private Float weight;
    private Integer sex;
    private String signature;

    public NormalMember() {
    }

    public NormalMember(Long id) {
        this.id = id;
    }

    /**
     * Every argument is stored as passed; none is copied or validated.
     */
    public NormalMember(Long id, String loginId, Integer memberId, String headIco, String birthday, Float height, Float weight, Integer sex, String signature) {
        this.id = id;
        this.loginId = loginId;
        this.memberId = memberId;
        this.headIco = headIco;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.sex = sex;
        this.signature = signature;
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

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getHeadIco() {
        return headIco;
    }

    public void setHeadIco(String headIco) {
        this.headIco = headIco;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    // KEEP METHODS - put your custom methods here

    public int getUid() {
        // Unboxes memberId, so a member with a null memberId throws NullPointerException here
        // instead of returning 0.
        return memberId;
    }

    public String getIcon() {
        return headIco;
    }

    public void setIcon(String icon) {
        // Writes headIco, the same field getHeadIco() reads.
        headIco = icon;
    }

    public int getGender() {
        // Unboxes sex in the same way; the codes it holds are not interpreted in this class.
        return sex;
    }

    public void setGender(int gender) {
        // Boxes the int into sex, so getSex() then returns the same value.
        sex = gender;
    }
    // KEEP METHODS END

}

/*
 * Wraps a group membership row (FamilyMemberMap) together with the person's profile. The profile
 * is a UserInfo for account members (type 0) and a NormalMember for record members (type 1).
 * Group-level fields such as nickname, weight range, selection and group id go through the shared
 * entity. Profile fields go through the abstract accessors, which each subclass routes to its own
 * object. create picks the subclass from the type code and parses server JSON; toJson and
 * toSyncInfo turn a member back into JSON or a UserInfoPacket.
 */
package com.cymetro.mondeerscale.model;

import android.text.TextUtils;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.sql.greendao.FamilyMemberMap;
import com.cymetro.mondeerscale.sql.greendao.NormalMember;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员类，分为账号成员和普通成员
 */
public abstract class FamilyMember {
    /**
     * The membership row, whose type must match the subclass. It stays null when the constructor
     * gets null, which is why the AccountMember JSON constructor assigns it afterwards.
     */
    protected FamilyMemberMap entity;

    /**
     * Stamps the subclass type onto an untyped entity and throws if the entity already carries
     * another type, e.g. an entity of type 1 handed to AccountMember, which passes 0.
     */
    protected FamilyMember(int type, FamilyMemberMap entity){
        if(entity != null) {
            if (entity.getType() == null) {
                entity.setType(type);
            } else if (!entity.getType().equals(type)) {
                throw new RuntimeException("FamilyMemberMap的type和当前对象的type不相等：" + entity.getType() + ":" + type);
            }

            this.entity = entity;
        }
    }

    //0是账号，1是record
    static public FamilyMember create(int type, int group, JSONObject json) throws JSONException {
        FamilyMember member;

        switch (type){
            case 0:
                member = new AccountMember(json, group);
                break;
            case 1:
            default:
                // Any code other than 0 or 1 is logged and still parsed as a record member.
                if(type != 1){
                    Logger.printAlways("未知成员类型，试图当成普通成员处理");
                }
                member = new RecordMember(json, group);
                break;
        }

        return member;
    }

    /**
     * Serializes through the getters, so defaulted height, weight and weight range appear in the
     * output. A put failure is only printed, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("birthday", getBirthday());
            json.put("gender", getGender());
            json.put("height", getHeight());
            json.put("icon", ".jpeg");
            json.put("nick", getNickname());
            json.put("signature", getSignature());
            json.put("user_id", getUserId());
            json.put("weight", getWeight());
            json.put("weight_h", getWeightHigh());
            json.put("weight_l", getWeightLow());
            json.put("user_type", getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /******************************   实现个人信息方法    *******************************/
    abstract public void setGender(int gender);
    abstract public int getUserId();
    abstract public void setIcon(String icon);
    abstract public void setHeight(float height);
    abstract public void setBirthday(String birthday);
    abstract public String getIcon();
    abstract public void setBodyWeight(float bodyWeight);
    abstract public String getBirthday();
    abstract public float getHeight();
    abstract public float getWeight();
    abstract public int getGender();
    abstract public String getSignature();
    abstract public Object getPayload();

    /**
     * The visitor shows a localized label instead of the stored nickname.
     */
    public String getNickname(){
        return isVisitor() ? App.getInstance().getString(R.string.visitor) : entity.getNick();
    }

    public void setWeightHigh(float weightHigh){
        entity.setWeightHigh(weightHigh);
    }

    public void setNickname(String nickname) {
        entity.setNick(nickname);
    }

    /**
     * Stores the birthday string that DateTimeUtils derives from an age in years.
     */
    public void setBirthdayFromAge(int years){
        setBirthday(DateTimeUtils.formatYearsAgo(years));//转换
    }

    /**
     * If the birthday cannot be turned into an age, a warning is logged and an empty string is
     * tried instead; an exception from that second call is not caught here.
     */
    public int getAge(){
        int age = 0;
        try {
            age = DateTimeUtils.yearsBetween(getBirthday());
        }catch (Exception e){
            Logger.wBug("获取到生日为空？",getBirthday());
            age = DateTimeUtils.yearsBetween("");
        }
        return age;
    }

    /**
     * A visitor is a record member whose uid is 0.
     */
    public boolean isVisitor() {
        return getType() == 1 && getUserId() == 0;
    }

    /**
     * Parses the logged-in id as an integer for the comparison, so a non-numeric current id throws
     * NumberFormatException.
     */
    public boolean isCurrentUser(){
        return getType() == 0 && getUserId() == Integer.valueOf(App.getCurrentUserId());
    }

    /**
     * Builds the device sync record from the getters. A missing height is therefore sent as 170,
     * and gender, age and height are cast down to bytes.
     */
    public UserInfoPacket toSyncInfo(){
        boolean visitor = isVisitor();

        int visitorFlag = visitor?1:0;
        int type = getType();
        int userId = getUserId();
        float weightLow = getWeightLow();
        float weightHigh = getWeightHigh();
        int length = 16;
        int reserved = 0;
        int gender = getGender();
        int age = getAge();
        int height = (int) getHeight();
        return new UserInfoPacket(visitorFlag, type, userId +"", weightLow, weightHigh, length, reserved, (byte) gender, (byte) age, (byte) height);
    }

    public void setSelected(boolean selected) {
        entity.setMain(selected);
    }

    public void setWeightLow(float weightLow) {
        entity.setWeightLow(weightLow);
    }

    /**
     * A non-positive stored limit falls back to one unit around the current weight: weight 60 with
     * no stored range gives a range of 59 to 61.
     */
    public float getWeightHigh() {
        return entity.getWeightHigh() <= 0 ? getWeight() + 1 : entity.getWeightHigh();
    }

    /**
     * Same fallback as getWeightHigh, one unit below the weight.
     */
    public float getWeightLow() {
        return entity.getWeightLow() <= 0 ? getWeight() - 1 : entity.getWeightLow();
    }

    //是否主用户
    public boolean isMain() {
        return entity.getMain();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FamilyMember that = (FamilyMember) o;

        // Members are equal when they are of the same class with the same type and user id,
        // whatever their group or nickname; hashCode combines the same two values.
        return getType() == that.getType() && getUserId() == that.getUserId() ;
    }

    @Override
    public int hashCode() {
        int result = getType();
        result = 31 * result + (getUserId());
        return result;
    }

    public int getType(){
        return entity.getType();
    }

    public FamilyMemberMap getEntity() {
        return entity;
    }

    /**
     * 类：账号
     */
    static public class AccountMember extends FamilyMember{
        /**
         * The account profile. When UserInfoDao.findUser returns an object, the JSON constructor
         * updates that object in place.
         */
        private UserInfo user;

        public AccountMember(UserInfo user, FamilyMemberMap entity) {
            super(0, entity);
            this.user = user;
        }

        /**
         * Parses one group member entry. The membership row is always new and stamped with the
         * current time. The profile is reused and refreshed field by field when the user id is
         * found locally, and otherwise created from the JSON.
         */
        public AccountMember(JSONObject json, int group) throws JSONException {
            // A null entity skips the type check in the base constructor; the entity is built just
            // below.
            this(null, null);

            int user_id = json.getInt("username");//会员ID

            this.entity = new FamilyMemberMap(
                    null
                    , App.getCurrentUserId(), 0, user_id, group, new Date()
                    , json.getString("nick_in_group")
                    , (float) json.getDouble("weight_h")
                    , (float) json.getDouble("weight_l")
            );
            user = UserInfoDao.findUser(user_id +"");
            // A new user requires the birthday key, and only nickname is optional. An existing
            // user tolerates a missing birthday, which then defaults to today.
            if(user == null){
                user = new UserInfo(
                        json.getString("signature")
                        , (float) json.getDouble("weight")
                        , (int) json.getDouble("height")
                        , json.getInt("gender")
                        , json.has("nickname") ? json.getString("nickname") : ""
                        , user_id +""
                        , json.getString("birthday")
                        , json.getString("icon")
                );
            }else{
                //设置签名
                user.setSignature(json.getString("signature"));
                //设置重量
                user.setWeight((float) json.getDouble("weight"));
                //身高
                user.setHeight((int) json.getDouble("height"));
                //设置性别
                user.setGender(json.getInt("gender"));
                //更新生日，缺省为今天
                String birthday = (json.has("birthday") ? json.getString("birthday")
                        : DateTimeUtils.formatDate(new Date(), "yyyy-MM-dd"));

                user.setBirthday(birthday);

                //设置头像
                user.setIcon(json.getString("icon"));
            }
        }

        @Override
        public void setGender(int gender) {
            user.setGender(gender);
        }

        @Override
        public int getUserId() {
            // The string user id is parsed on every call, so a non-numeric id throws
            // NumberFormatException.
            return Integer.valueOf(user.getUserId());
        }

        @Override
        public void setIcon(String icon) {
            user.setIcon(icon);
        }

        @Override
        public void setHeight(float height) {
            // UserInfo keeps height as an int, so fractional heights are truncated: 172.8 becomes
            // 172.
            user.setHeight((int) height);
        }

        @Override
        public void setBirthday(String birthday) {
            user.setBirthday(birthday);
        }

        @Override
        public String getIcon() {
            return user.getIcon();
        }

        @Override
        public void setBodyWeight(float bodyWeight) {
            user.setWeight(bodyWeight);
        }

        @Override
        public String getBirthday() {
            // Maps null to an empty string, so this getter does not return null.
            return TextUtils.isEmpty(user.getBirthday()) ? "" : user.getBirthday();
        }

        @Override
        public float getHeight() {
            // A non-positive stored height reads as 170.
            return user.getHeight() <= 0 ? 170 : user.getHeight();
        }

        @Override
        public float getWeight() {
            // A non-positive stored weight reads as 50.
            return user.getWeight() <= 0 ? 50 : (float)user.getWeight();
        }

        //性别
        @Override
        public int getGender() {
            return user.getGender();
        }

        @Override
        public String getSignature() {
            return user.getSignature();
        }

        public UserInfo getUser() {
            return user;
        }


        @Override
        public Object getPayload() {
            return getUser();
        }
    }
    /**
     * 类：普通成员
     */
    static public class RecordMember extends FamilyMember{
        /**
         * The record profile; unlike AccountMember it keeps fractional height.
         */
        private NormalMember record;

        public RecordMember(NormalMember record, FamilyMemberMap entity) {
            super(1,entity);
            this.record = record;
        }

        /**
         * Builds both rows from scratch with null ids and the current time, tying the profile and
         * the membership to the same uid and owning user.
         */
        public RecordMember(String currentUserId, int groupId, int uid, String nick, int gender, float height, String birthday, float weight, float weight_h, float weight_l, String icon, String signature) {
            this(new NormalMember(
                    null //id
                    , currentUserId //user_id
                    , uid //uid
                    , icon//icon
                    , birthday // birthday
                    , height//height,
                    , weight//weight,
                    , gender //gender,
                    , signature //signature
            ), new FamilyMemberMap(
                    null
                    , currentUserId //user_id
                    , 1
                    , uid
                    , groupId
                    , new Date()
                    , nick //nick_in_group
                    , weight_h //weight_h
                    , weight_l //weight_l
            ));
        }

        /**
         * Every key, including icon and signature, is required; a missing one throws JSONException
         * up to create.
         */
        public RecordMember(JSONObject json, int group) throws JSONException {
            this(App.getCurrentUserId(), group, json.getInt("uid"), json.getString("nick")
                    , json.getInt("gender") //gender
                    , (float) json.getDouble("height")//height,
                    , json.getString("birthday") // birthday
                    , (float) json.getDouble("weight")//weight,
                    , (float) json.getDouble("weight_h")//weight_h
                    , (float) json.getDouble("weight_l")//weight_l
                    , json.getString("icon")
                    , json.getString("signature")
            );
        }

        @Override
        public void setGender(int gender) {
            record.setGender(gender);
        }

        @Override
        public int getUserId() {
            // Record members are identified by uid, so two records with the same uid compare
            // equal.
            return record.getUid();
        }

        @Override
        public void setIcon(String icon) {
            record.setIcon(icon);
        }

        @Override
        public void setHeight(float height) {
            record.setHeight(height);
        }

        @Override
        public void setBirthday(String birthday) {
            record.setBirthday(birthday);
        }

        @Override
        public String getIcon() {
            return record.getIcon();
        }

        @Override
        public void setBodyWeight(float bodyWeight) {
            record.setWeight(bodyWeight);
        }

        @Override
        public String getBirthday() {
            return TextUtils.isEmpty(record.getBirthday()) ? "" : record.getBirthday();
        }

        @Override
        public float getHeight() {
            // Uses the same defaults as AccountMember: 170 for height here and 50 for weight
            // below.
            return record.getHeight() <= 0 ? 170 : record.getHeight();
        }

        @Override
        public float getWeight() {
            return record.getWeight() <= 0 ? 50 : record.getWeight();
        }

        @Override
        public int getGender() {
            return record.getGender();
        }

        @Override
        public String getSignature() {
            return record.getSignature();
        }

        @Override
        public Object getPayload() {
            return getRecord();
        }

        public NormalMember getRecord() {
            return record;
        }
    }

    /**
     * Returns the membership's group id.
     */
    public int getEntityId(){
        return entity.getGroupId();
    }

    //打印
    @Override
    public String toString() {
        // Fields are joined without separators, so neighbouring values run together: type 0 and
        // user id 12 print as 012.
        return "" + getType() + "" + getUserId() + "" + getNickname() + "" + getEntityId()
            + "" + getWeight() + "" + getWeightHigh() + "" + getWeightLow() + "" + getBirthday()
            + "" + getHeight() + "" + getIcon() + "" + getGender() + "" + getSignature()+ ", " ;
    }
}

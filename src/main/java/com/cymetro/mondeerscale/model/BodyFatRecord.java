package com.cymetro.mondeerscale.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weighing of a family member (userType 0 account, 1 record member; userId), a row of table
 * weight_info. Weight in kg; fat, wet, skeleton (bone) and muscle in percent; time in ms.
 * <p>
 * flag is also the weighing's status and message type: 0 a reading of a known member, 1 a reading
 * waiting to be claimed, 2 a reading the user must assign now (kept in memory only). matchFlag 0
 * means the scale could not tell the member; memberId is then the member it suggests (0 none).
 */
public class BodyFatRecord implements Serializable {

    public int id;
    public int matchFlag;
    public int memberId;
    public int userId;
    public int userType;
    public double weight;
    public double fat;
    public double wet;
    public double skeleton;
    public double muscle;
    public double entrailsFat;
    public double calorie;
    public double bmi;
    public long time;
    public int isUpload;
    public int flag;

    public BodyFatRecord() {
    }

    public BodyFatRecord(int id, int matchFlag, int memberId, int userId, int userType, double weight, double fat,
                         double wet, double skeleton, double muscle, double entrailsFat, double calorie, double bmi,
                         long time, int isUpload, int flag) {
        this.id = id;
        this.matchFlag = matchFlag;
        this.memberId = memberId;
        this.userId = userId;
        this.userType = userType;
        this.weight = weight;
        this.fat = fat;
        this.wet = wet;
        this.skeleton = skeleton;
        this.muscle = muscle;
        this.entrailsFat = entrailsFat;
        this.calorie = calorie;
        this.bmi = bmi;
        this.time = time;
        this.isUpload = isUpload;
        this.flag = flag;
    }

    /** The uploaded item: the weight_info column names as keys. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("user_type", userType);
            json.put("weight", weight);
            json.put("fat", fat);
            json.put("wet", wet);
            json.put("skeleton", skeleton);
            json.put("muscle", muscle);
            json.put("entrails_fat", entrailsFat);
            json.put("calorie", calorie);
            json.put("bmi", bmi);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getId() {
        return id;
    }

    public int getMatchFlag() {
        return matchFlag;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public double getWeight() {
        return weight;
    }

    public double getFat() {
        return fat;
    }

    public double getFatRate() {
        return fat;
    }

    public double getBodyFat() {
        return fat;
    }

    public double getMuscleRate() {
        return muscle;
    }

    public double getBmi() {
        return bmi;
    }

    public long getTime() {
        return time;
    }

    public long getTimeMillis() {
        return time;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public int getStatus() {
        return flag;
    }

    public void setStatus(int status) {
        flag = status;
    }

    public int getMessageType() {
        return flag;
    }

    @Override
    public String toString() {
        return "BodyFatRecord{type=" + userType + ", user=" + userId + ", weight=" + weight + ", fat=" + fat
                + ", time=" + time + ", flag=" + flag + "}";
    }
}

/*
 * Caches user profiles in the user_info table by _id, mapping rows to UserInfo through readUser
 * and toValues. saveUser checks userExists, then updates or inserts. The other queries count or
 * fetch rows by _id or phone, across all cached users. latestModifiedTime reports the largest
 * modification time among users other than the current one, or an empty string when there is none.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

public class UserInfoDao {

    /**
     * Column names here, including the mixed-case Sport_goal, must match toValues. getColumnIndex
     * returns -1 for an absent column, so the query must select all of them.
     */
    public static UserInfo readUser(Cursor cursor) {
        UserInfo user = new UserInfo();
        user.setBlueAddress(cursor.getString(cursor.getColumnIndex("blue_address")));
        user.setDeviceSetting(cursor.getString(cursor.getColumnIndex("deviceSetting")));
        user.setHeadPath(cursor.getString(cursor.getColumnIndex("headpath")));
        user.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        user.setMail(cursor.getString(cursor.getColumnIndex("mail")));

        user.setModifiedTime(cursor.getString(cursor.getColumnIndex("modifiedTime")));
        user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

        user.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
        user.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        user.setRecentSport(cursor.getString(cursor.getColumnIndex("recentSport")));

        user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
        user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));

        user.setSleepGoal(cursor.getInt(cursor.getColumnIndex("sleep_goal")));
        user.setSportGoal(cursor.getInt(cursor.getColumnIndex("Sport_goal")));
        user.setType(cursor.getInt(cursor.getColumnIndex("type")));
        user.setId(cursor.getString(cursor.getColumnIndex("_id")));
        user.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
        user.setBirthDate(cursor.getString(cursor.getColumnIndex("birthDate")));
        user.setLoginTime(cursor.getString(cursor.getColumnIndex("loginTime")));
        return user;
    }

    /**
     * MAX compares modifiedTime as stored text. "is not" is SQLite's null-safe inequality, so rows
     * whose _id is NULL are included too.
     */
    public static String latestModifiedTime() {
        String modifiedTime = null;

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select Max(modifiedTime) from user_info where _id is not ?",
                new String[]{App.getCurrentUserId()});
        if (cursor.moveToFirst()) {
            modifiedTime = cursor.getString(0);
        }

        // MAX gives NULL on an empty result, which is turned into "" so callers never receive
        // null.
        if (modifiedTime == null) {
            modifiedTime = "";
        }

        cursor.close();

        return modifiedTime;
    }

    /**
     * A user with a null id is not saved. Any exception is printed and dropped.
     */
    public static void saveUser(UserInfo useri) {
        try {
            if (useri.getId() != null) {
                if (userExists(useri.getId())) {
                    updateUser(useri);
                } else {
                    insertUser(useri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches every cached user, not only the current one; a null phone returns false without a
     * query.
     */
    public static boolean phoneExists(String phone) {
        boolean result = false;
        if (phone != null) {
            int count = 0;
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from user_info where phone=?",
                    new String[]{phone});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            if (count != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Overwrites every column from toValues on the row with the same _id and returns the number of
     * rows changed.
     */
    public static long updateUser(UserInfo user) {
        ContentValues contentValues = toValues(user);
        String id = user.getId();
        return DatabaseHelper.getDatabase().update("user_info", contentValues, "_id=?", new String[]{id});
    }

    /**
     * A null id returns false without a query; otherwise any row with this _id makes it true.
     */
    public static boolean userExists(String id) {
        boolean result = false;
        if (id != null) {
            int count = 0;
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from user_info where _id=?",
                    new String[]{id});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            if (count != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when no row has this id.
     */
    public static UserInfo findUser(String userId) {
        UserInfo user = null;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from user_info where _id=?",
                new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            user = readUser(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * Called only by saveUser, after userExists has returned false.
     */
    private static void insertUser(UserInfo useri) {
        ContentValues values = toValues(useri);
        DatabaseHelper.getDatabase().insert("user_info", null, values);
    }

    /**
     * Keys must match the columns readUser reads. weight is stored as a double and height as an
     * int.
     */
    private static ContentValues toValues(UserInfo useri) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", useri.getId());
        contentValues.put("modifiedTime", useri.getModifiedTime());
        contentValues.put("deviceSetting", useri.getDeviceSetting());
        contentValues.put("recentSport", useri.getRecentSport());
        contentValues.put("rank", useri.getRank());
        contentValues.put("points", useri.getPoints());
        contentValues.put("signature", useri.getSignature());
        contentValues.put("type", useri.getType());
        contentValues.put("weight", useri.getWeight());
        contentValues.put("height", useri.getHeight());
        contentValues.put("sex", useri.getSex());
        contentValues.put("headpath", useri.getHeadPath());
        contentValues.put("phone", useri.getPhone());
        contentValues.put("mail", useri.getMail());
        contentValues.put("nick", useri.getNick());
        contentValues.put("blue_address", useri.getBlueAddress());
        contentValues.put("sleep_goal", useri.getSleepGoal());
        contentValues.put("Sport_goal", useri.getSportGoal());
        contentValues.put("birthDate", useri.getBirthDate());
        contentValues.put("loginTime", useri.getLoginTime());
        return contentValues;
    }

    /**
     * Deletes by _id, whichever user is current.
     */
    public static void deleteUser(String id) {
        DatabaseHelper.getDatabase().delete("user_info", "_id=?", new String[]{id});
    }
}

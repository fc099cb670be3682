/*
 * Maps rows of the activityforcicle table to and from ActivityInfo objects, and scopes every
 * query, update and delete to the user id returned by App.getCurrentUserId(). Reads go through
 * fromCursor, which also calls ChatDao.countUnreadByGroup with the activity uid, so each loaded
 * activity carries the unread message count of the chat group with that id. Writes go through
 * toContentValues and SQLite replace. Whether replace overwrites an existing row therefore depends
 * on the table's unique constraints.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.Logger;

import java.util.List;

public class ActivityDao {
    
    // 通过uid删除
    public static long deleteByUid(String uid){
        long ret = 0;
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Returns the number of rows removed, which is 0 when this user has no such activity. Rows
        // with the same uid stored under other user ids are left in place.
        ret = db.delete("activityforcicle","uid = ? and userId = ?",new String[]{uid,App.getCurrentUserId()});
        return ret;
    }
    
    /**
     * Expects the cursor to be positioned on a row that has every column read here, which the
     * select * queries below provide. Each call runs one extra count query against chatMessages.
     */
    public static ActivityInfo fromCursor(Cursor cursor) {
        ActivityInfo info = new ActivityInfo();
        info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        info.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        info.setCreateUserId(cursor.getString(cursor.getColumnIndex("createUserId")));
        info.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setContent(cursor.getString(cursor.getColumnIndex("content")));
        info.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        info.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        info.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        info.setIsHot(cursor.getString(cursor.getColumnIndex("isHot")));
        info.setUserCount(cursor.getInt(cursor.getColumnIndex("userCount")));
        info.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
        info.setRole(cursor.getInt(cursor.getColumnIndex("role")));
        // Counts only messages of this group with isread 0 and from_type other than 2, so the
        // count stays current without being stored in the activity row.
        int count = ChatDao.countUnreadByGroup(info.getUid());
        info.setUnreadCount(count);
        return info;
    }
    /**
     * 更新活动人数
     * @param num 活动人数变化的差值
     * @param uid 活动id
     */
    public static void addUserCount(int num,String uid) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // 更新人数要先查询当前的人数
        Cursor cursor = db.rawQuery("select userCount from activityforcicle where uid = ? and userId = ?",new String[]{uid,App.getCurrentUserId()});
        // The new count is the stored value plus num, so a stored 10 with num -1 writes 9. When
        // the activity is not stored for this user, nothing is written and no log line is printed.
        if(cursor.moveToNext()){
            int userCount = cursor.getInt(0);
            userCount = userCount + num;
            db.execSQL("update activityforcicle set userCount = ? where uid = ? and userId = ?",new String[]{String.valueOf(userCount),uid,App.getCurrentUserId()});
            Logger.printAlways(uid, "人数改变：" + userCount);
        }
        // The cursor is closed only after the update has run, so it stays open during the write.
        cursor.close();
    }

    /**
     * 保存或更新活动信息
     */
    public static void save(ActivityInfo activityInfo){
        // On a unique-constraint clash, replace deletes the clashing row and inserts this one, so
        // every column, including userCount, comes from activityInfo. userId is passed as the
        // null-column hack.
        DatabaseHelper.getDatabase().replace("activityforcicle", "userId", toContentValues(activityInfo));
    }
    /**
     * Saves each item as its own statement without a surrounding transaction. An empty list writes
     * nothing.
     */
    public static void saveAll(List<ActivityInfo> activityInfos){
        for (ActivityInfo info : activityInfos) {
            save(info);
        }
    }
    
    public static ContentValues toContentValues(ActivityInfo object){
        ContentValues values = new ContentValues();
        // userId is taken from the logged-in user, not from the object, so a saved row always
        // belongs to the current account.
        values.put("userId", App.getCurrentUserId());
        values.put("uid", object.getUid());
        values.put("groupId", object.getGroupId());
        values.put("createUserId", object.getCreateUserId());
        values.put("createTime", object.getCreateTime());
        values.put("title", object.getTitle());
        values.put("content", object.getContent());
        values.put("startTime", object.getStartTime());
        values.put("endTime", object.getEndTime());
        values.put("icon", object.getIcon());
        values.put("place", object.getPlace());
        values.put("status", object.getStatus());
        values.put("isHot", object.getIsHot());
        values.put("userCount", object.getUserCount());
        values.put("updateTime", object.getUpdateTime());
        values.put("role", object.getRole());
        return values;
    }
    
    // 通过uid查询
    public static ActivityInfo findByUid(String uid){
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery("select * from activityforcicle where uid = ? and userId = ?",new String[]{uid,App.getCurrentUserId()});
        ActivityInfo activityInfo = null;
        // Only the first matching row is used. The method returns null when no row exists.
        if(cursor.moveToNext()){
            activityInfo = fromCursor(cursor);
        }
        cursor.close();
        return activityInfo;
    }
    // 查询role为1、2、3的活动
    public static ActivityInfo findManagerByUid(String uid){
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Matches the activity only when role is 1, 2 or 3, so an activity stored with any other
        // role yields null even though findByUid would return it.
        Cursor cursor = db.rawQuery("select * from activityforcicle where userId = ? and uid = ? " +
                "and role in (?,?,?)",
                new String[]{App.getCurrentUserId(),uid, "1","2","3"});
        ActivityInfo activityInfo = null;
        if(cursor.moveToNext()){
            activityInfo = fromCursor(cursor);
        }
        cursor.close();
        return activityInfo;
    }
}

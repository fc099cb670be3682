/*
 * Keeps notices in the systemNotice table, looked up by msgid, and maps them to SocialMessage
 * through readNotice and toValues. saveNotice and saveAll check existence first, then update or
 * insert. Lists and counts are limited to the current user's id from App, but lookups, updates and
 * deletes by msgid are not. The spare column holds the message's operation type when it is both
 * written and read.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.SocialMessage;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import java.util.ArrayList;

public class SystemNoticeDao {

    /**
     * isRead becomes the status and spare becomes the operation type. getColumnIndex returns -1
     * for an absent column, so the query must select every column named here.
     */
    public static SocialMessage readNotice(Cursor cursor) {
        SocialMessage message = new SocialMessage();
        message.setId(cursor.getString(cursor.getColumnIndex("msgid")));
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setDisplayText(cursor.getString(cursor.getColumnIndex("contentDisplay")));
        message.setCreateNickname(cursor.getString(cursor.getColumnIndex("createNickname")));
        message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        message.setCreateUsername(cursor.getString(cursor.getColumnIndex("createUsername")));
        message.setStatus(cursor.getInt(cursor.getColumnIndex("isRead")));
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
        message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        message.setUsername(cursor.getString(cursor.getColumnIndex("username")));
        message.setOperationType(cursor.getString(cursor.getColumnIndex("spare")));
        return message;
    }

    /**
     * Marks every notice of the current user as read.
     */
    public static void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        long rowid = DatabaseHelper.getDatabase().update("systemNotice",
                values, "username = ?", new String[]{App.getCurrentUserId()});
    }

    /**
     * A null message is ignored. Any exception from the check or the write is printed and dropped,
     * so the caller can't tell whether the save worked.
     */
    public static void saveNotice(SocialMessage message) {
        if (message != null) {
            try {
                if (existsNotice(message.getId())) {
                    long rowId = updateNotice(message);
                } else {
                    insertNotice(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes pass into spare for every type-1 notice from the same creator, not only this message;
     * only the message's createUsername is used.
     */
    public static void updateSpare(SocialMessage message, String pass) {
        ContentValues values = new ContentValues();
        values.put("spare", pass);
        long rowId = DatabaseHelper.getDatabase().update("systemNotice",
                values, " type = 1 and createUsername = ?", new String[]{message.getCreateUsername()});
        Log.d("rd62", "rowid = " + rowId);
    }

    /**
     * Each message is saved on its own, so one that fails does not stop the rest.
     */
    public static void saveAll(ArrayList<SocialMessage> socials) {
        for (SocialMessage message : socials) {
            saveNotice(message);
        }
    }

    /**
     * A null id returns false without a query; the count covers every user's notices.
     */
    public static boolean existsNotice(String id) {
        boolean result = false;
        if (id != null) {
            int count = 0;
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from systemNotice where msgid=?",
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
     * Overwrites all columns for the msgid, including isRead from the message's status, and
     * returns the number of rows changed.
     */
    public static long updateNotice(SocialMessage message) {
        ContentValues contentValues = toValues(message);
        String id = message.getId();
        return DatabaseHelper.getDatabase().update("systemNotice", contentValues, "msgid=?", new String[]{id});
    }

    /**
     * Returns null when no notice has this msgid; the lookup is not limited to the current user.
     */
    public static SocialMessage findNotice(String id) {
        SocialMessage notice = null;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from systemNotice where msgid=?", new String[]{id});
        if (cursor.moveToFirst()) {
            notice = readNotice(cursor);
        }
        cursor.close();
        return notice;
    }

    /**
     * Records how the notice was handled (its operation type, kept in spare). A null message is
     * ignored.
     */
    public static void updateOperation(SocialMessage message, String operationType) {
        if (message != null) {
            message.setOperationType(operationType);
            updateNotice(message);
        }
    }

    /**
     * Marks one notice as read by msgid.
     */
    public static void markRead(String id) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        DatabaseHelper.getDatabase().update("systemNotice", values, "msgid=?", new String[]{id});
    }

    /**
     * Returns the current user's notices in the order SQLite gives, since the query has no ORDER
     * BY.
     */
    public static ArrayList<SocialMessage> getAllNotices() {
        ArrayList<SocialMessage> notices = new ArrayList<SocialMessage>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from systemNotice where username = ?",
                new String[]{App.getCurrentUserId()});
        while (cursor.moveToNext()) {
            SocialMessage notice = readNotice(cursor);
            notices.add(notice);
        }
        cursor.close();
        return notices;
    }

    /**
     * A count query always gives one row, so count is set from it.
     */
    public static int countNotices() {
        int count = 0;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from systemNotice where username = ? ",
                new String[]{App.getCurrentUserId()});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Called only by saveNotice, after existsNotice has returned false.
     */
    private static void insertNotice(SocialMessage message) {
        ContentValues values = toValues(message);
        DatabaseHelper.getDatabase().insert("systemNotice", null, values);
    }

    /**
     * An exception during the delete is printed and dropped.
     */
    public static void deleteNotice(String id) {
        try {
            DatabaseHelper.getDatabase().delete("systemNotice", "msgid=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the current user's notices whose isRead is 0, with the 0 bound as text.
     */
    public static int countUnread() {
        int count = 0;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select count(*) from systemNotice where username = ? and isRead = ?",
                new String[]{App.getCurrentUserId(), "0"});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Columns must match readNotice. The username comes from the message, not from the current
     * user.
     */
    private static ContentValues toValues(SocialMessage message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgid", message.getId());
        contentValues.put("content", message.getContent());
        contentValues.put("contentDisplay", message.getDisplayText());
        contentValues.put("createTime", message.getCreateTime());
        contentValues.put("createNickname", message.getCreateNickname());
        contentValues.put("createUsername", message.getCreateUsername());
        contentValues.put("isRead", message.getStatus());
        contentValues.put("title", message.getTitle());
        contentValues.put("type", message.getType());
        contentValues.put("uid", message.getUid());
        contentValues.put("username", message.getUsername());
        contentValues.put("spare", message.getOperationType());
        return contentValues;
    }
}

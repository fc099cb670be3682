/*
 * Stores chat messages in the chatMessages table and tags each row with the current user id, so
 * several accounts can share the table. fromCursor and toContentValues map between the columns and
 * ChatMessage, and save picks between update and insert by calling exists on the message id.
 * Queries split messages by from_type: listByGroup and both unread counters exclude from_type 2,
 * while findLatestByGroup and listHistoryByGroup return only from_type 2, newest first. markRead,
 * markAllRead and markSendFailed change one column in place. deleteByGroup filters only on
 * groupId.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.ChatMessage;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import java.util.ArrayList;

public class ChatDao {
    public static int countUnreadByDestType(int desttype){
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Unread means isread 0. Messages with from_type 2 are never counted.
        Cursor cursor = db.rawQuery("select count(*) from chatMessages where userid = ? and destType = ? and isread = ? and from_type is not ?", new String[]{App.getCurrentUserId(),desttype + "", "0", "2"});
        int unreadCount = 0;
        if(cursor.moveToNext()){
            // count(*) always yields one row, so the 0 default applies only if the cursor is
            // empty.
            unreadCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadCount;
    }

    public static ChatMessage fromCursor(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
        message.setFromWho(cursor.getString(cursor.getColumnIndex("fromwho")));
        message.setToWho(cursor.getString(cursor.getColumnIndex("towho")));
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setTime(cursor.getString(cursor.getColumnIndex("time")));
        message.setFromType(cursor.getInt(cursor.getColumnIndex("from_type")));
        message.setIsSuccess(cursor.getInt(cursor.getColumnIndex("is_success")));
        message.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
        message.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        message.setChatMsgType(cursor.getInt(cursor.getColumnIndex("chatmsgtype")));
        message.setBitmapPath(cursor.getString(cursor.getColumnIndex("bitmappath")));
        // isplaying is read back as true for any nonzero stored value.
        message.setPlaying(cursor.getInt(cursor.getColumnIndex("isplaying")) != 0);
        message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        message.setDestType(cursor.getInt(cursor.getColumnIndex("desttype")));
        return message;
    }

    /**
     * 查询某一个群中from_type不为2的聊天记录
     */
    public static ArrayList<ChatMessage> listByGroup(String groupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor;
        // The query has no ORDER BY, so the list follows SQLite's row order rather than time.
        cursor = db.rawQuery("select * from chatMessages where userid = ? and groupId = ? and from_type is not 2",
                new String[]{App.getCurrentUserId(), groupId});
        ArrayList<ChatMessage> array = new ArrayList<ChatMessage>();
        while (cursor.moveToNext()) {
            array.add(fromCursor(cursor));
        }
        cursor.close();
        return array;
    }

    public static void save(ChatMessage object) {
        // A message whose id is null fails the exists check and is always inserted as a new row.
        if(exists(object.getMessageId())){
            update(object);
        }else{
            insert(object);
        }
    }

    /**
     * 将列表中未读的chatMessage数据标记为已读
     * @param chatMessages 消息列表
     */
    public static void markAllRead(ArrayList<ChatMessage> chatMessages) {
        for(ChatMessage cm : chatMessages){
            // Any isRead value other than 1 triggers a separate update keyed by the message id.
            // Only the database changes; the objects in the list keep their old isRead.
            if(cm.getIsRead()!=1){
                markRead(cm.getMessageId());
            }
        }
    }

    public static void insert(ChatMessage object){
        ContentValues values = toContentValues(object);
        // Both the insert and the update below write the current user id through toContentValues.
        DatabaseHelper.getDatabase().insert("chatMessages",null,values);
    }
    public static boolean exists(String messageId) {
        // A null id is reported as absent without running a query.
        if (messageId!=null) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            Cursor cursor = db.rawQuery("select count(*) from chatMessages where message_id=? and userid=?", new String[]{messageId, App.getCurrentUserId()});
            // 读取匹配的记录数
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            if(count!=0){
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    public static void update(ChatMessage object) {
        ContentValues values = toContentValues(object);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Overwrites every mapped column of the matching row, so isread and is_success take the
        // object's values rather than the stored ones. A message that is not yet stored is not
        // written; save handles that case.
        long l = db.update("chatMessages", values, "userid = ? and message_id = ?", new String[]{App.getCurrentUserId(),object.getMessageId()});
    }
    // 将消息的is_success置为2
    public static void markSendFailed(String messageId) {
        ContentValues values = new ContentValues();
        // Only is_success changes, to 2. Every other column of the message keeps its stored value.
        values.put("is_success",2);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        long l = db.update("chatMessages", values, "userid = ? and message_id = ?", new String[]{App.getCurrentUserId(),messageId});
    }

    public static ContentValues toContentValues(ChatMessage object){
        ContentValues values = new ContentValues();
        values.put("message_id", object.getMessageId());
        values.put("fromwho", object.getFromWho());
        values.put("towho", object.getToWho());
        values.put("content", object.getContent());
        values.put("time", object.getTime());
        values.put("from_type", object.getFromType());
        values.put("is_success", object.getIsSuccess());
        values.put("isread", object.getIsRead());
        values.put("groupId", object.getGroupId());
        values.put("chatmsgtype", object.getChatMsgType());
        values.put("bitmappath", object.getBitmapPath());
        values.put("isplaying", object.getPlaying());
        // userid comes from the logged-in user, which ties the row to the account that exists and
        // every query check.
        values.put("userid", App.getCurrentUserId());
        values.put("icon", object.getIcon());
        values.put("desttype", object.getDestType());
        return values;
    }

    public static void markRead(String messageId) {
        ContentValues values = new ContentValues();
        // Writing 1 makes the message drop out of both unread counters, which match isread 0, and
        // out of markAllRead, which skips 1.
        values.put("isread",1);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        long l = db.update("chatMessages", values, "userid = ? and message_id = ?", new String[]{App.getCurrentUserId(),messageId});
    }

    public static ChatMessage findLatestByGroup(String groupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor;
        //查找一个组from_type为2的最新一条聊天记录。
        cursor= db.rawQuery("select * from chatMessages where userid = ? and groupId = ? " +
                "and from_type = 2 Order By time Desc",new String[]{App.getCurrentUserId(), groupId});
        ChatMessage object = null;
        // The first row of the descending time order is taken as the latest. The method returns
        // null when the group has no from_type 2 messages for this user.
        if(cursor.moveToNext()){
            object = fromCursor(cursor);
        }
        cursor.close();
        return object;
    }

    public static ArrayList<ChatMessage> listHistoryByGroup(String groupId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor;
        //按时间倒序查找一个组from_type为2的聊天记录。
        cursor= db.rawQuery("select * from chatMessages where userid = ? and groupId = ? " +
                "and from_type = 2 Order By time Desc",new String[]{App.getCurrentUserId(), groupId});
        ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
        while (cursor.moveToNext()){
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public static void deleteByGroup(String groupId){
        // Filters on groupId alone, so the group's messages are removed for every user id, not
        // only the current one.
        DatabaseHelper.getDatabase().delete("chatMessages","groupId=?",new String[]{groupId});
    }

    /**
     * ActivityDao.fromCursor calls this once per loaded activity, passing the activity uid as the
     * group id.
     */
    public static int countUnreadByGroup(String groupId){
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        Cursor cursor = db.rawQuery("select count(*) from chatMessages where userid = ? and groupId = ? and isread = ? and from_type is not ?", new String[]{App.getCurrentUserId(),groupId, "0", "2"});
        int unreadCount = 0;
        if(cursor.moveToNext()){
            unreadCount = cursor.getInt(0);
        }
        cursor.close();
        return unreadCount;
    }

}

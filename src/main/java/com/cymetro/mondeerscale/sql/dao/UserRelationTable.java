/*
 * Reads and writes rows of the user_relation table. Each row links a userid to a friendid under a
 * numeric type, with an owner in belongtoid, a read flag in isreaded, and optional messageid,
 * groupid_init, content1 and content2 fields. Incoming UserInfo lists go through saveRelations,
 * which hands each item to dispatchRelation. That method picks an insert shape from the item's
 * relation type and usually also stores the user through UserInfoDao. Many queries are scoped to
 * App.getCurrentUserId(), so the current user must be set before calling them. Type 0 rows come
 * back as the friend list, and types 1 to 3 come back from getAllRelations.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.SQLException;
import android.util.Log;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.CircleItem;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and use the database returned by DatabaseHelper.getDatabase() on each
 * call; nothing is cached between calls.
 */
public class UserRelationTable {
    /**
     *
     * 添加关系，标记为未读
     *
     */
    public static void insertRelation(UserInfo info,int statue){
        // Without a user id there is nothing to store as friendid, so the method returns without
        // inserting.
        String userId = info.getUserId();
        if(userId==null)
            return;
        ContentValues cv = new ContentValues();
        // userid and belongtoid are both the current user, so the row points from the current user
        // to info's user; updateMessageId and findMessageId match rows of this shape.
        cv.put("userid",App.getCurrentUserId());
        cv.put("friendid",userId);
        cv.put("updatetime", info.getUpdateTime());
        cv.put("type", statue);
        cv.put("belongtoid", App.getCurrentUserId());
        // New rows start at isreaded 0, which countUnreadRequests counts for type 3.
        cv.put("isreaded",0);
        try {
            // insertOrThrow raises SQLException when the insert is rejected; the failure is only
            // logged, so the caller is not told and any existing row stays as it was.
            DatabaseHelper.getDatabase().insertOrThrow("user_relation", null, cv);
        } catch (SQLException e) {
            Log.e("sql", "该关系已存在:" + App.getInstance().getUserProfile().getName() + " >>" + info.getName() + " :" + statue);
        }
    }

    /**
     *
     * 添加关系
     *
     */
    public static void insertRelationWithUser(UserInfo info, String fId, int statue){
        String userId = info.getUserId();
        if(userId==null)
            return;
        ContentValues cv = new ContentValues();
        // The fId argument always becomes userid, and belongtoid is always the current user.
        cv.put("userid",fId);
        // The status decides which id goes in friendid. Example: status 6 with fId "g1", info user
        // "u2" and current user "me" gives userid g1, friendid me, groupid_init u2, the shape
        // updateOrDeleteRelation matches. Statuses 7 and 4 give userid g1 and friendid u2, the
        // shape hasPendingInvite counts. Any other status leaves friendid and groupid_init unset.
        if(statue == 7 || statue == 4){
            cv.put("friendid",userId);
        }else if(statue == 9 || statue == 6){
            cv.put("friendid",App.getCurrentUserId());
            cv.put("groupid_init",userId);
        }else if(statue == 8 || statue == 5){
            cv.put("friendid",userId);
            cv.put("groupid_init",App.getCurrentUserId());
        }
        cv.put("updatetime", info.getUpdateTime());
        cv.put("type", statue);
        cv.put("belongtoid", App.getCurrentUserId());
        cv.put("messageid",info.getMessageId());
        cv.put("content1",info.getContent1());
        try {
            DatabaseHelper.getDatabase().insertOrThrow("user_relation", null, cv);
        } catch (SQLException e) {
            Log.e("sql", "该关系已存在:" + App.getInstance().getUserProfile().getName() + " >>" + fId + ">>" + info.getName() + " :" + statue);
        }
    }

    /**
     *
     * 判断关系
     *
     */
    public static void dispatchRelation(UserInfo info, Object... args){
        try {
            // Any exception, including a ClassCastException or an ArrayIndexOutOfBoundsException
            // from args, is printed and swallowed, so one bad item does not stop the loop in
            // saveRelations. Types not listed here store nothing.
            if(info.getRelationType() == 0){
                //普通好友
                UserInfoDao.saveUser(info);
                insertRelation(info, 0);
            }else if(info.getRelationType() == 3){
                // For type 3, args[0] must be a String. The row is inserted before updateMessageId
                // runs, because that update only touches rows that already exist.
                String fid = (String) args[0];
                insertRelation(info,3);
                UserInfoDao.saveUser(info);
                updateMessageId(info.getUserId(),fid);
            }else if(info.getRelationType() == 7 || info.getRelationType() == 4) {
                String groupId = (String) args[0];
                insertRelationWithUser(info, groupId, info.getRelationType());
                UserInfoDao.saveUser(info);
            }else if(info.getRelationType() == 9 || info.getRelationType() == 6) {
                String groupId = (String) args[0];
                // Types 9 and 6 read two args elements before inserting, so a call with only one
                // element stores nothing.
                String adminId = (String) args[1];
                insertRelationWithUser(info, groupId, info.getRelationType());
                UserInfoDao.saveUser(info);
            }else if(info.getRelationType() == 5 || info.getRelationType() == 8) {
                // Types 5 and 8 insert the relation only; the user record is not saved.
                String groupId = (String) args[0];
                insertRelationWithUser(info, groupId, info.getRelationType());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 添加关系
     *
     * @param statue 状态
     */
    public static void addRelation(String fid, int statue){
        // Unlike insertRelation, this stores an empty updatetime and no isreaded value. It uses
        // insert, which returns -1 on failure instead of throwing.
        ContentValues cv = new ContentValues();
        cv.put("userid",App.getCurrentUserId());
        cv.put("friendid",fid);
        cv.put("updatetime", "");
        cv.put("type", statue);
        cv.put("belongtoid", App.getCurrentUserId());
        DatabaseHelper.getDatabase().insert("user_relation", null, cv);
    }

    /**
     *
     * 更新或删除关系状态，
     *
     */
    public static void updateOrDeleteRelation(String userId, int stateInt, boolean isUpdate) {
        // Only rows written by insertRelationWithUser for types 9 or 6 match: userid is the given
        // id and friendid is the current user. With isUpdate the type of those rows becomes
        // stateInt; otherwise the rows are deleted.
        if(isUpdate){
            ContentValues cv = new ContentValues();
            cv.put("type", stateInt);
            long row = DatabaseHelper.getDatabase().update("user_relation", cv, "userid = ? and friendid = ? and type in (?,?)",
                    new String[]{userId,App.getInstance().getCurrentUserId(),"9","6"});
        }else{
            DatabaseHelper.getDatabase().delete("user_relation", "userid = ? and friendid = ? and type in (?,?)",
                    new String[]{userId,App.getInstance().getCurrentUserId(),"9","6"});
        }
    }

    /**
     * The friend request received from friendId (type 3) gets the given read status, 1 once it
     * has been seen (countUnreadRequests); it stays type 3 until it is accepted.
     */
    public static void updateRelationType(int type, String friendId) {
        ContentValues cv = new ContentValues();
        cv.put("isreaded", type);
        // CONFLICT_REPLACE lets an update that would break a uniqueness constraint remove the
        // conflicting row instead of failing.
        DatabaseHelper.getDatabase().updateWithOnConflict("user_relation", cv, "userid = ? and friendid = ? and type = ?",
                new String[]{App.getCurrentUserId(), friendId, "3"}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The request of the given type between the current user and friendId is settled: it becomes
     * a friendship (type 0). An existing friendship row is replaced.
     */
    public static void updateRelation(String friendId, int type) {
        ContentValues cv = new ContentValues();
        cv.put("type", 0);
        DatabaseHelper.getDatabase().updateWithOnConflict("user_relation", cv, "userid = ? and friendid = ? and type = ?",
                new String[]{App.getCurrentUserId(), friendId, String.valueOf(type)}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches the row shape insertRelationWithUser writes for types 7 and 4, with the group id in
     * userid and the user in friendid.
     */
    public static boolean hasPendingInvite(String groupId, String userId) {
        //Count relations of type 7 or 4 between the two ids
        Cursor c = DatabaseHelper.getDatabase().rawQuery("select count(*) from user_relation " +
                        "where userid = ? and friendid = ? and type in (?,?)",
                new String[]{groupId, userId, "7", "4"});
        boolean hasRightNow = false;
        if(c.moveToFirst()){
            hasRightNow = c.getInt(0) > 0;
        }
        c.close();
        return hasRightNow;
    }

    /**
     *
     * 更新content2
     *
     */
   public static void updateContent2(String content, String belongtoid){
       ContentValues cv = new ContentValues();
       cv.put("content2", content);
       // Matches on friendid and type 2 only, so every type 2 row for that id gets the same
       // content2, whoever owns it; getContent2 reads it back.
       long row = DatabaseHelper.getDatabase().update("user_relation",cv," friendid = ? and type = ?",
               new String[]{belongtoid,"2"});
   }


    /**
     * Each list element gets one row, with its user id as userid and the current profile as info.
     * For example, relation 7 puts the profile's id in friendid. args[0] must be an Integer; a
     * wrong type throws here, because nothing catches it.
     */
    public static void updateMemberRelations(ArrayList<CircleInfo> list, Object... args) {
        for (int i = 0; i < list.size(); i++) {
            CircleItem info = list.get(i);
            int relation = (int) args[0];
            insertRelationWithUser(App.getInstance().getUserProfile(), info.getUserId(), relation);
        }
    }

    /**
     * An item is set to relation type 0 when the current user already has a type 0 row to it; the
     * list is changed in place and nothing is written to the database.
     */
    public static void clearNewFlags(List<UserInfo> items) {
        for (UserInfo userInfo : items) {
            if(UserRelationTable.hasNewRelation(userInfo)){
                userInfo.setRelationType(0);
            }
        }
    }

    /**
     * Every item receives the same tag array as its args, so all items in one call share those
     * ids.
     */
    public static void saveRelations(List<UserInfo> items, Object... tag) {
        for (int i = 0; i < items.size(); i++) {
            UserRelationTable.dispatchRelation(items.get(i), tag);
        }

    }

    private static boolean hasNewRelation(UserInfo info) {
        Cursor c = DatabaseHelper.getDatabase().rawQuery("select * from user_relation where userid = ? and type = 0 and friendid = ?",
                new String[]{App.getCurrentUserId(),info.getUserId()});
        // On a fresh cursor moveToNext is true only when at least one matching row exists.
        boolean exists = c.moveToNext();
        c.close();
        return exists;
    }

    /**
     * 获取content2
     */
    public static String getContent2(String id) {
        // When several type 2 rows share the id, the first one returned wins; the result is null
        // when none exist.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select content2 from user_relation where  friendid = ? and type = ?", new String[]{id, "2"});
        String c2 = null;
        if(cursor.moveToNext()){
            c2 = cursor.getString(0);
        }
        cursor.close();
        return c2;
    }


    public static ArrayList<UserInfo> getAllRelations() {
        // Each type 1, 2 or 3 row of the current user becomes one UserInfo, in cursor order.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from user_relation where userid = ? and type in (?,?,?)",
                new String[]{App.getCurrentUserId(), "3", "2", "1"});
        ArrayList<UserInfo> relations = new ArrayList<>();
        while(cursor.moveToNext()){
            int stateInt = cursor.getInt(cursor.getColumnIndex("type"));
            UserInfo userInfo = new UserInfo();
            String friendid = cursor.getString(cursor.getColumnIndex("friendid"));
            // For type 1 the friendid is kept as the friend id and no user record is loaded.
            if(stateInt == 1){
                userInfo.setFriendId(friendid);
                userInfo.setRelationType(stateInt);
            }else if(stateInt == 2 || stateInt == 3){
                userInfo.setUserId(friendid);
                userInfo.setRelationType(stateInt);
                // For types 2 and 3 the bare object is swapped for the stored user when
                // UserInfoDao has one, so the relation type has to be set again after the swap.
                if(UserInfoDao.userExists(friendid)){
                    userInfo = UserInfoDao.findUser(friendid);
                    userInfo.setRelationType(stateInt);
                }
                if(stateInt == 2) {
                    // Each type 2 row costs one more query to fetch its content2.
                    userInfo.setContent2(getContent2(userInfo.getUserId()));
                }
            }
            relations.add(userInfo);
        }
        cursor.close();
        return relations;
    }

    public static int countUnreadRequests() {
        // Counts type 3 rows of the current user that are still at isreaded 0.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from user_relation where userid = ? and type =? and isreaded = ?", new String[]{App.getCurrentUserId(), "3", "0"});
        int tempCount = 0;
        if(cursor.moveToNext()){
            tempCount = cursor.getInt(0);
        }
        cursor.close();
        return tempCount;
    }

    public static long setReadStatus(int status, String messageId) {
        ContentValues cv = new ContentValues();
        cv.put("isreaded", status);
        return DatabaseHelper.getDatabase().update("user_relation",cv," friendid = ? and type in (?,?)", new String[]{messageId, "3"});
    }

    public static String findMessageId(String belongto) {
        String fId = null;
        // Returns the messageid stored by updateMessageId on the current user's type 3 row to
        // belongto, or null when there is no such row.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select messageid from user_relation where userid = ? and friendid = ? and type = ?", new String[]{App.getCurrentUserId(), belongto, "3"});
        if(cursor.moveToNext()){
            fId = cursor.getString(cursor.getColumnIndex("messageid"));
        }
        cursor.close();
        return fId;
    }

    public static void insertInviteRelation(String friendId, String activityId) {
        ContentValues cv = new ContentValues();
        // friendId goes in userid and activityId in friendid, under type 11; a failed insert is
        // only logged.
        cv.put("userid", friendId);
        cv.put("friendid", activityId);
        cv.put("belongtoid", App.getCurrentUserId());
        cv.put("type", 11);
        try {
            DatabaseHelper.getDatabase().insertOrThrow("user_relation", "type", cv);
        } catch (SQLException e) {
            Log.e("sql", "已存在活动邀请圈子的关系：" + friendId + ":" + activityId);
        }
    }

    public static boolean hasRelationOfType(String fId, int relation) {
        // Checks rows of every owner, not only the current user; the result is true when at least
        // one row has that friendid and type.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from user_relation where friendid = ? and type = ?", new String[]{fId, String.valueOf(relation)});
        boolean hasNext = cursor.moveToNext();
        cursor.close();
        return hasNext;
    }

    /**
     *
     * 获取好友列表
     *
     * @return 我的好友列表
     */
    public static ArrayList<UserInfo> getFriendList(){
        Log.d("rd62","获取好友列表数开始");
        // Each type 0 row costs one UserInfoDao.findUser lookup, and whatever it returns is added,
        // so the list has one entry per friendship row.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from user_relation where userid = ? and type = 0", new String[]{App.getCurrentUserId()});
        ArrayList<UserInfo> arrayList = new ArrayList<>();
        while(cursor.moveToNext()){
            UserInfo info = UserInfoDao.findUser(cursor.getString(cursor.getColumnIndex("friendid")));
            arrayList.add(info);
        }
        cursor.close();
        Log.d("rd62","获取好友列表数量："+arrayList.size());
        return arrayList;
    }


    public static void deleteRelationOfType(String belongToId,int relation){
        // Deletes matching rows for every owner, not only the current user.
        DatabaseHelper.getDatabase().delete("user_relation", "friendid=? and type=?",
                new String []{belongToId, ""+relation});
    }

    public static void deleteRelationByUser(String userid,String friendid) {
        // Removes every row from userid to friendid in that direction, whatever its type.
        DatabaseHelper.getDatabase().delete("user_relation", "userid=? and friendid=?",
                new String []{userid, friendid});
    }

    public static void deleteAllFriends() {
        try{
            // Friend ids are read and their user records deleted before the type 0 rows go, since
            // the ids can no longer be found once the rows are deleted. An exception is printed
            // and swallowed, which can leave some user records deleted while the rows remain.
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select friendid from user_relation where userid = ? and type =?", new String[]{App.getCurrentUserId(), "0"});
            while(cursor.moveToNext()){
                UserInfoDao.deleteUser(cursor.getString(0));
            }
            cursor.close();
            DatabaseHelper.getDatabase().delete("user_relation", " type = ? and userid = ?",
                    new String[]{"0", App.getCurrentUserId()});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 更新messageId
     *
     */
    private static void updateMessageId(String userId, String messageId){
        // Sets messageid on every row from the current user to userId, whatever its type;
        // dispatchRelation calls this right after inserting a type 3 row.
        ContentValues cv = new ContentValues();
        cv.put("messageid", messageId);
        long row = DatabaseHelper.getDatabase().update("user_relation", cv, "userid = ? and friendid = ?",
                new String[]{App.getCurrentUserId(), userId});
    }




}

package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the circle table directly with SQL; rows are scoped by userid, except where a
 * method matches on groupid alone.
 */
public class CircleStore {

	/**
	 * Expects the cursor to sit on a row carrying every column read below. Each call runs one more
	 * query for the unread count, so building a list costs one extra query per row.
	 */
	public static CircleInfo cursorToCircle(Cursor cursor) {
		CircleInfo circle = new CircleInfo();
		circle.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
		circle.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		circle.setGroupOwner(cursor.getString(cursor.getColumnIndex("groupOwner")));
		circle.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
		circle.setGroupSlogan(cursor.getString(cursor.getColumnIndex("groupSlogan")));
		circle.setUserCount(cursor.getInt(cursor.getColumnIndex("userCount")));
		circle.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
		circle.setGroupIcon(cursor.getString(cursor.getColumnIndex("groupIcon")));
		circle.setGroupClassify(cursor.getString(cursor.getColumnIndex("groupClassify")));
		circle.setGroupLabel(cursor.getString(cursor.getColumnIndex("groupLabel")));
		circle.setGroupPlace(cursor.getString(cursor.getColumnIndex("groupPlace")));
		circle.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
		circle.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
		circle.setIsHot(cursor.getString(cursor.getColumnIndex("isHot")));
		circle.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));

		int unread = ChatDao.countUnreadByGroup(circle.getGroupId());
		circle.setUnreadCount(unread);
		return circle;
	}

	public static CircleInfo queryCircle(String circleId) {
		// Matches on groupid only, not userid, and keeps just the first row; returns null when
		// nothing matches.
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from circle where groupid = ?", new String[]{circleId});
		CircleInfo circle = null;
		if (cursor.moveToNext()) {
            circle = cursorToCircle(cursor);
        }
		cursor.close();
		return circle;
	}

	public static ArrayList<CircleInfo> queryAllCircles(int unreadCount) {
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from circle where userid = ?",
                new String[]{App.getCurrentUserId()});
		ArrayList<CircleInfo> list = new ArrayList<CircleInfo>();
		while (cursor.moveToNext()) {
			list.add(cursorToCircle(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns "" rather than null when the user has no circles.
	 */
	public static String getLatestUpdateTime() {
		// MAX over no rows still yields one row holding NULL, so moveToFirst succeeds and the null
		// is mapped to "" below. updateTime is compared as text, so the maximum depends on its
		// string format.
		Cursor cur = DatabaseHelper.getDatabase().rawQuery("select Max(updateTime) from circle where userid = ?",
                new String[]{App.getCurrentUserId()});
		String time = null;
		if (cur.moveToFirst()) {
			time = cur.getString(0);
		}
		time = time == null ? "" : time;
		cur.close();
		return time;
	}

	public static long insertCircle(CircleInfo circle) {
		ContentValues values = toContentValues(circle);
		return DatabaseHelper.getDatabase().insert("circle", null, values);
	}

	public static int updateCircle(CircleInfo circle) {
		ContentValues values = toContentValues(circle);
		String[] args = {circle.getGroupId()};
		return  DatabaseHelper.getDatabase().update("circle", values, "groupid=?", args);
	}

	/**
	 * Adds deltaValue to the stored count, so a negative delta lowers it; e.g. 12 with delta -1
	 * stores 11. The value is not clamped at zero. When no circle matches circleId, nothing is
	 * written or logged.
	 */
	public static void addUserCount(int deltaValue, String circleId) {
		Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select userCount from circle where groupid = ?",
				new String[]{circleId});
		if (cursor.moveToNext()) {
			int userCount = cursor.getInt(0) + deltaValue;
			DatabaseHelper.getDatabase().execSQL("update circle set userCount = ? where groupid = ?",
					new String[]{String.valueOf(userCount), circleId});
			Logger.printAlways(circleId, "人数改变：" + userCount);
		}
		cursor.close();
	}

	/**
	 * An exception from one circle is dropped, so the remaining circles are still saved.
	 */
	public static void saveAllCircles(List<CircleInfo> circleInfos) {
		for (CircleInfo cc : circleInfos) {
			try {
				saveCircle(cc);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A null circleId gives false without querying.
	 */
	public static boolean isJoined(String circleId) {
		if (circleId != null) {
			//这个用户加入这个圈子了吗
			int count = 0;
			String sql = "select count(*) from circle where groupid=? and userid=?";
			Cursor cur = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{circleId, App.getCurrentUserId()});

			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
			cur.close();
			if (count != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the circle or its id is null and 1 otherwise, whatever the insert or update
	 * produced. Membership for the current user decides between updating and inserting.
	 */
	public static long saveCircle(CircleInfo circle) {
		if (circle == null || circle.getGroupId() == null) return 0;
		if (isJoined(circle.getGroupId())) {
			updateCircle(circle);
		} else {
			insertCircle(circle);
		}
		return 1;
	}

	public static void deleteCircle(String circleId) {
		DatabaseHelper.getDatabase().delete("circle", "userid=? and groupid=?",
				new String[]{App.getCurrentUserId(), circleId});
	}

    public static void deleteAllCircles() {
        // No where clause, so rows of every user are removed.
        DatabaseHelper.getDatabase().delete("circle", null, new String[0]);
    }

    public static ContentValues toContentValues(CircleInfo circle) {
        ContentValues values = new ContentValues();
        values.put("groupid", circle.getGroupId());
        // Each stored row is stamped with the current user's id, so saving a circle files it under
        // whoever is logged in.
        values.put("userid", App.getCurrentUserId());
        values.put("groupName", circle.getGroupName());
        values.put("groupOwner", circle.getGroupOwner());
        values.put("createtime", circle.getCreateTime());
        values.put("groupSlogan", circle.getGroupSlogan());
        values.put("userCount", circle.getUserCount());
        values.put("groupType", circle.getGroupType());
        values.put("groupIcon", circle.getGroupIcon());
        values.put("groupClassify", circle.getGroupClassify());
        values.put("groupLabel", circle.getGroupLabel());
        values.put("groupPlace", circle.getGroupPlace());
        values.put("lat", circle.getLat());
        values.put("lng", circle.getLng());
        values.put("isHot", circle.getIsHot());
        values.put("updateTime", circle.getUpdateTime());
        return values;
    }

}

/*
 * Gives the app one shared SQLite file through a lazily built singleton that wraps a greenDAO open
 * helper. When the file is first created, the helper makes the generated greenDAO tables and then
 * runs every statement in RAW_TABLES. On a schema upgrade it runs both sets again, skipping any
 * table that already exists. Callers get either a raw SQLiteDatabase or the cached DaoSession,
 * which is rebuilt whenever the underlying database object changes; close() shuts the file and
 * drops the session, and the next access reopens both.
 */
package com.cymetro.mondeerscale.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.sql.greendao.DaoMaster;
import com.cymetro.mondeerscale.sql.greendao.DaoSession;

/**
 * One database file holds the greenDAO tables and the raw tables of the sql.dao classes.
 * <p>
 * The static close() would hide SQLiteOpenHelper's instance close(), so the open helper is held
 * rather than extended. After close() the next call opens the file again.
 */
public class DatabaseHelper {

    /**
     * Changing this name makes the app start on a new, empty file; rows in a file under the old
     * name are not read any more.
     */
    private static final String DB_NAME = "mondeerscale.db";

    /**
     * Numbers are often bound as text (flag = "1", time = "1450000000000"), so every numeric
     * column is declared INTEGER or REAL: only numeric affinity makes those comparisons match.
     */
    private static final String[] RAW_TABLES = {
            SportInfoDao.createTableSql,
            SleepInfoTable.createTableSql,
            SourceSleepDataTable.createTableSql,
            "create table if not exists sportsections (userId text, sportId text unique, startTime text, "
                    + "endTime text, type integer, calorie integer, isUpload integer, data1 integer, "
                    + "data2 integer, data3 text)",
            "create table if not exists weight_info (_id integer primary key autoincrement, user_id integer, "
                    + "user_type integer, weight real, fat real, wet real, skeleton real, muscle real, "
                    + "entrails_fat real, calorie real, bmi real, time integer, is_upload integer, flag integer)",
            "create table if not exists day_count_info (_id integer primary key autoincrement, user_id integer, "
                    + "user_type integer, time integer, is_count integer, average_bmi real, average_calorie real, "
                    + "average_entrails_fat real, average_fat real, average_muscle real, average_skeleton real, "
                    + "average_weight real, average_wet real)",
            "create table if not exists month_count_info (_id integer primary key autoincrement, user_id integer, "
                    + "user_type integer, time integer, is_count integer, average_bmi real, average_calorie real, "
                    + "average_entrails_fat real, average_fat real, average_muscle real, average_skeleton real, "
                    + "average_weight real, average_wet real)",
            "create table if not exists user_info (_id text primary key, modifiedTime text, deviceSetting text, "
                    + "recentSport text, rank integer, points integer, signature text, type integer, weight real, "
                    + "height integer, sex integer, headpath text, phone text, mail text, nick text, "
                    + "blue_address text, sleep_goal integer, Sport_goal integer, birthDate text, loginTime text)",
            // insertOrThrow relies on the unique key to refuse a relation that already exists
            "create table if not exists user_relation (userid text, friendid text, updatetime text, type integer, "
                    + "belongtoid text, isreaded integer, groupid_init text, messageid text, content1 text, "
                    + "content2 text, unique (userid, friendid, type, belongtoid))",
            "create table if not exists circle (groupid text, userid text, groupName text, groupOwner text, "
                    + "createtime text, groupSlogan text, userCount integer, groupType integer, groupIcon text, "
                    + "groupClassify text, groupLabel text, groupPlace text, lat real, lng real, isHot text, "
                    + "updateTime text)",
            // replace() relies on the unique key to overwrite an activity instead of adding a row
            "create table if not exists activityforcicle (userId text, uid text, groupId text, createUserId text, "
                    + "createTime text, title text, content text, startTime text, endTime text, icon text, "
                    + "place text, status integer, isHot text, userCount integer, updateTime text, role integer, "
                    + "unique (uid, userId))",
            "create table if not exists chatMessages (message_id text, fromwho text, towho text, content text, "
                    + "time text, from_type integer, is_success integer, isread integer, groupId text, "
                    + "chatmsgtype integer, bitmappath text, isplaying integer, userid text, icon text, "
                    + "desttype integer)",
            "create table if not exists systemNotice (msgid text, content text, contentDisplay text, "
                    + "createNickname text, createTime text, createUsername text, isRead integer, title text, "
                    + "type integer, uid text, username text, spare text)",
    };

    /**
     * Built on the first getInstance() and kept afterwards; close() does not clear it, so later
     * calls reuse the same open helper.
     */
    private static DatabaseHelper instance;

    private final OpenHelper openHelper;
    /**
     * Null before the first getDaoSession() and after close(); also replaced whenever it is bound
     * to a database object other than the current one.
     */
    private DaoSession daoSession;

    private DatabaseHelper(Context context) {
        openHelper = new OpenHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(App.getInstance());
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Opening the writable database runs onCreate or onUpgrade first whenever the file is new or
     * its version is older.
     */
    public static SQLiteDatabase getDatabase() {
        return getInstance().getWritableDatabase();
    }

    /**
     * Every caller shares this session while the database stays open, so the family and member
     * stores see the same identity scope.
     */
    public static synchronized DaoSession getDaoSession() {
        DatabaseHelper helper = getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        // After close() the open helper hands out a new SQLiteDatabase object, so the identity
        // check catches a session left on a closed handle. For example, close() and then
        // getDaoSession() builds a fresh session on the reopened file.
        if (helper.daoSession == null || helper.daoSession.getDatabase() != db) {
            helper.daoSession = new DaoMaster(db).newSession();
        }
        return helper.daoSession;
    }

    public static synchronized void close() {
        if (instance != null) {
            // The session is dropped together with the handle, so the next getDaoSession() cannot
            // return one bound to the closed file.
            instance.openHelper.close();
            instance.daoSession = null;
        }
    }

    /**
     * Runs the statements in array order; each one uses if not exists, so running them again on an
     * existing file only adds the tables that are absent.
     */
    private static void createRawTables(SQLiteDatabase db) {
        for (String sql : RAW_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Extends the greenDAO helper so the generated schema and its version number are reused for
     * the whole file.
     */
    private static class OpenHelper extends DaoMaster.OpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The parent creates the greenDAO tables; the raw tables are then added to the same
            // new file.
            super.onCreate(db);
            createRawTables(db);
        }

        /**
         * Creates whatever table the older file lacks; existing tables and rows are kept.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The true flag makes the greenDAO create statements skip tables that exist. A column
            // added to the definition of an existing table, raw or generated, is not applied here,
            // because that table is skipped as a whole.
            DaoMaster.createAllTables(db, true);
            createRawTables(db);
        }
    }
}

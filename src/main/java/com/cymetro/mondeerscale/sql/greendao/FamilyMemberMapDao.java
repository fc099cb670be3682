/*
 * Maps FamilyMemberMap objects to rows of a ten-column table that links a login, a member and a
 * family. Properties numbers each column, and createTable writes the columns in that same order.
 * bindValues fills statement parameters 1 to 10 from the entity's getters, and the two readEntity
 * forms read cursor columns offset+0 to offset+9 back, turning SQL NULL into Java null. A unique
 * index keeps one row per login, member type and member id, and an inserted entity gets its key
 * from SQLite's row id.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "FAMILY_MEMBER_MAP".
*/
public class FamilyMemberMapDao extends de.greenrobot.dao.AbstractDao<FamilyMemberMap, Long> {

    /**
     * Matches the table name written by createTable and dropTable.
     */
    public static final String TABLENAME = "FAMILY_MEMBER_MAP";

    /**
     * Properties of entity FamilyMemberMap.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each entry matches the column position in createTable, the bind
         * index minus one in bindValues(), and the cursor offset in readEntity(). Reorder all four together or
         * values land in the wrong columns.
         */
        public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property loginIdProperty = new de.greenrobot.dao.Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static de.greenrobot.dao.Property memberTypeProperty = new de.greenrobot.dao.Property(2, Integer.class, "memberType", false, "MEMBER_TYPE");
        public final static de.greenrobot.dao.Property memberIdProperty = new de.greenrobot.dao.Property(3, Integer.class, "memberId", false, "MEMBER_ID");
        public final static de.greenrobot.dao.Property familyIdProperty = new de.greenrobot.dao.Property(4, Integer.class, "familyId", false, "FAMILY_ID");
        /**
         * Declared as Date but held in an INTEGER column as milliseconds since 1970.
         */
        public final static de.greenrobot.dao.Property joinTimeProperty = new de.greenrobot.dao.Property(5, Date.class, "joinTime", false, "JOIN_TIME");
        public final static de.greenrobot.dao.Property nickNameProperty = new de.greenrobot.dao.Property(6, String.class, "nickName", false, "NICK_NAME");
        public final static de.greenrobot.dao.Property weightHighProperty = new de.greenrobot.dao.Property(7, Float.class, "weightHigh", false, "WEIGHT_HIGH");
        public final static de.greenrobot.dao.Property weightLowProperty = new de.greenrobot.dao.Property(8, Float.class, "weightLow", false, "WEIGHT_LOW");
        /**
         * Boolean property over an INTEGER column that holds 1, 0 or NULL.
         */
        public final static de.greenrobot.dao.Property needObtainHistoryDataProperty = new de.greenrobot.dao.Property(9, Boolean.class, "needObtainHistoryData", false, "NEED_OBTAIN_HISTORY_DATA");
    }


    public FamilyMemberMapDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index get IF NOT EXISTS, so a second call
        // does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAMILY_MEMBER_MAP' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'MEMBER_TYPE' INTEGER," + // 2: memberType
                "'MEMBER_ID' INTEGER," + // 3: memberId
                "'FAMILY_ID' INTEGER," + // 4: familyId
                "'JOIN_TIME' INTEGER," + // 5: joinTime
                "'NICK_NAME' TEXT," + // 6: nickName
                "'WEIGHT_HIGH' REAL," + // 7: weightHigh
                "'WEIGHT_LOW' REAL," + // 8: weightLow
                "'NEED_OBTAIN_HISTORY_DATA' INTEGER);"); // 9: needObtainHistoryData
        // A second row with the same LOGIN_ID, MEMBER_TYPE and MEMBER_ID fails on this index, but
        // rows where any of the three is NULL never collide, since SQLite treats NULLs in a unique
        // index as distinct.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FAMILY_MEMBER_MAP_LOGIN_ID_MEMBER_TYPE_MEMBER_ID ON FAMILY_MEMBER_MAP" +
                " (LOGIN_ID,MEMBER_TYPE,MEMBER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so the unique index goes too.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAMILY_MEMBER_MAP'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the insert or update statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, FamilyMemberMap entity) {
        // The compiled statement is reused across entities; clearing it first makes each skipped
        // null field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks the row id on insert; with rows 1
        // to 4 present, the new row usually becomes 5.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        Integer memberType = entity.getMemberType();
        if (memberType != null) {
            stmt.bindLong(3, memberType);
        }
 
        Integer memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(4, memberId);
        }
 
        Integer familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindLong(5, familyId);
        }
 
        Date joinTime = entity.getJoinTime();
        if (joinTime != null) {
            // Binds the milliseconds since 1970 UTC, and readEntity rebuilds the Date from that
            // number; new Date(1000) is stored as 1000 and comes back equal.
            stmt.bindLong(6, joinTime.getTime());
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
 
        Float weightHigh = entity.getWeightHigh();
        if (weightHigh != null) {
            // The Float is widened to double here and narrowed back by getFloat() in readEntity().
            stmt.bindDouble(8, weightHigh);
        }
 
        Float weightLow = entity.getWeightLow();
        if (weightLow != null) {
            stmt.bindDouble(9, weightLow);
        }
 
        Boolean needObtainHistoryData = entity.getNeedObtainHistoryData();
        if (needObtainHistoryData != null) {
            // Stored as 1 or 0. readEntity() reads any nonzero value as true, and NULL stays null rather
            // than false.
            stmt.bindLong(10, needObtainHistoryData ? 1L: 0L);
        }
    }

    /** Reads the primary key at the given cursor offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds _id; a NULL there gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the cursor row at the given offset. */
    @Override
    public FamilyMemberMap readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. A plain query passes 0, and a
        // cursor with other columns first passes their count; for example, 3 makes _id column 3
        // and needObtainHistoryData column 12.
        FamilyMemberMap entity = new FamilyMemberMap(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memberType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // memberId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // familyId
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // joinTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // weightHigh
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // weightLow
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // needObtainHistoryData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FamilyMemberMap entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting a field to null
        // where its column is NULL, so no old value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMemberId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFamilyId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setJoinTime(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeightHigh(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setWeightLow(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setNeedObtainHistoryData(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(FamilyMemberMap entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so the insert's
        // row id is exactly the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FamilyMemberMap entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Constant true, so the base class treats every entity of this DAO as updatable.
        return true;
    }

}

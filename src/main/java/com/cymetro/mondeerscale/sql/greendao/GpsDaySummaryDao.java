/*
 * Maps GpsDaySummary objects to a seven-column table of per-user, per-date rows holding distance,
 * calorie, sport duration and a flag. Properties, createTable, bindValues (parameters 1 to 7) and
 * readEntity (cursor columns offset+0 to offset+6) share one column order, so changing one means
 * changing all. A unique index allows one row per user id and date value, and each new row takes
 * SQLite's row id as its key.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "GPS_DAY_SUMMARY".
*/
public class GpsDaySummaryDao extends de.greenrobot.dao.AbstractDao<GpsDaySummary, Long> {

    public static final String TABLENAME = "GPS_DAY_SUMMARY";

    /**
     * Properties of entity GpsDaySummary.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column positions in createTable; query conditions refer to these
         * fields, e.g. Properties.userId.eq(...).
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property userId = new de.greenrobot.dao.Property(1, String.class, "userId", false, "USER_ID");
        /**
         * DATE is held as a millisecond number, so two Dates on the same day but at different
         * times count as different values for the unique index.
         */
        public final static de.greenrobot.dao.Property date = new de.greenrobot.dao.Property(2, Date.class, "date", false, "DATE");
        public final static de.greenrobot.dao.Property distance = new de.greenrobot.dao.Property(3, Integer.class, "distance", false, "DISTANCE");
        public final static de.greenrobot.dao.Property calorie = new de.greenrobot.dao.Property(4, Integer.class, "calorie", false, "CALORIE");
        public final static de.greenrobot.dao.Property sportDuration = new de.greenrobot.dao.Property(5, Integer.class, "sportDuration", false, "SPORT_DURATION");
        public final static de.greenrobot.dao.Property needUpdateSport = new de.greenrobot.dao.Property(6, Boolean.class, "needUpdateSport", false, "NEED_UPDATE_SPORT");
    }


    public GpsDaySummaryDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index get IF NOT EXISTS, so repeating the
        // call does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GPS_DAY_SUMMARY' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'DATE' INTEGER," + // 2: date
                "'DISTANCE' INTEGER," + // 3: distance
                "'CALORIE' INTEGER," + // 4: calorie
                "'SPORT_DURATION' INTEGER," + // 5: sportDuration
                "'NEED_UPDATE_SPORT' INTEGER);"); // 6: needUpdateSport
        // An insert that repeats both USER_ID and DATE of an existing row fails with a constraint
        // error, while NULL in either column never collides.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GPS_DAY_SUMMARY_USER_ID_DATE ON GPS_DAY_SUMMARY" +
                " (USER_ID,DATE);");
    }

    /** Binds the entity's values to the insert or update statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, GpsDaySummary entity) {
        // Clearing first keeps values from the last bound entity out of parameters whose field is
        // null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Binds the Date's getTime() value; new Date(86400000) is stored as 86400000.
            stmt.bindLong(3, date.getTime());
        }
 
        Integer distance = entity.getDistance();
        if (distance != null) {
            // Integer values are widened to long for binding, and readEntity narrows them back
            // with getInt.
            stmt.bindLong(4, distance);
        }
 
        Integer calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindLong(5, calorie);
        }
 
        Integer sportDuration = entity.getSportDuration();
        if (sportDuration != null) {
            stmt.bindLong(6, sportDuration);
        }
 
        Boolean needUpdateSport = entity.getNeedUpdateSport();
        if (needUpdateSport != null) {
            // Stored as 1 or 0. readEntity() treats any nonzero value as true.
            stmt.bindLong(7, needUpdateSport ? 1L: 0L);
        }
    }

    /** Reads the primary key at the given cursor offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from offset+0; a NULL gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds an entity from the cursor row at the given offset. */
    @Override
    public GpsDaySummary readEntity(Cursor cursor, int offset) {
        // With offset 0, the columns read are 0 to 6 in Properties order; a cursor with other
        // columns first shifts every index by its offset.
        GpsDaySummary entity = new GpsDaySummary(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // calorie
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sportDuration
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // needUpdateSport
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GpsDaySummary entity, int offset) {
        // Refills an existing instance in place; a NULL column sets its field to null, so stale
        // values do not remain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCalorie(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSportDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Any nonzero stored value reads back as true, and NULL stays null instead of false.
        entity.setNeedUpdateSport(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(GpsDaySummary entity, long rowId) {
        // _id aliases SQLite's row id, so the value returned by the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GpsDaySummary entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Constant true, so the base class treats these entities as updatable.
        return true;
    }

}

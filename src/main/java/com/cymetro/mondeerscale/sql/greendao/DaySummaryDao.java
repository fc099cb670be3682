/*
 * Maps DaySummary objects to rows of the DAY_SUMMARY SQLite table for greenDAO's AbstractDao base
 * class, which calls these overrides when it inserts, updates and loads entities. Properties gives
 * each field a column ordinal and name. That order must match the column order in createTable, the
 * bind positions (ordinal plus one) and the cursor offsets in both readEntity methods. Null
 * wrapper fields become SQL NULL, dates are stored as epoch milliseconds, and booleans are stored
 * as 1 or 0. A unique index on USER_ID and DATE allows only one row per user and date value.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "DAY_SUMMARY".
*/
public class DaySummaryDao extends de.greenrobot.dao.AbstractDao<DaySummary, Long> {

    public static final String TABLENAME = "DAY_SUMMARY";

    /**
     * Properties of entity DaySummary.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal used as the readEntity offset. id
         * is the primary key and maps to the _id column.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property userId = new de.greenrobot.dao.Property(1, String.class, "userId", false, "USER_ID");
        public final static de.greenrobot.dao.Property date = new de.greenrobot.dao.Property(2, Date.class, "date", false, "DATE");
        public final static de.greenrobot.dao.Property distance = new de.greenrobot.dao.Property(3, Integer.class, "distance", false, "DISTANCE");
        public final static de.greenrobot.dao.Property calorie = new de.greenrobot.dao.Property(4, Integer.class, "calorie", false, "CALORIE");
        public final static de.greenrobot.dao.Property sportDuration = new de.greenrobot.dao.Property(5, Integer.class, "sportDuration", false, "SPORT_DURATION");
        public final static de.greenrobot.dao.Property sportStep = new de.greenrobot.dao.Property(6, Integer.class, "sportStep", false, "SPORT_STEP");
        public final static de.greenrobot.dao.Property sleepWakeupDuration = new de.greenrobot.dao.Property(7, Integer.class, "sleepWakeupDuration", false, "SLEEP_WAKEUP_DURATION");
        public final static de.greenrobot.dao.Property sleepShallowDuration = new de.greenrobot.dao.Property(8, Integer.class, "sleepShallowDuration", false, "SLEEP_SHALLOW_DURATION");
        public final static de.greenrobot.dao.Property sleepDeepDuration = new de.greenrobot.dao.Property(9, Integer.class, "sleepDeepDuration", false, "SLEEP_DEEP_DURATION");
        public final static de.greenrobot.dao.Property sleepWakeupTimes = new de.greenrobot.dao.Property(10, Integer.class, "sleepWakeupTimes", false, "SLEEP_WAKEUP_TIMES");
        /**
         * The two Boolean properties live in INTEGER columns; bindValues writes 1 or 0 and
         * readEntity treats any nonzero value as true.
         */
        public final static de.greenrobot.dao.Property needUpdateSport = new de.greenrobot.dao.Property(11, Boolean.class, "needUpdateSport", false, "NEED_UPDATE_SPORT");
        public final static de.greenrobot.dao.Property needUpdateSleep = new de.greenrobot.dao.Property(12, Boolean.class, "needUpdateSleep", false, "NEED_UPDATE_SLEEP");
    };


    /**
     * The config and session are passed straight to AbstractDao; this class keeps no state of its
     * own.
     */
    public DaySummaryDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix is applied to both the table and the index, so calling this
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so inserting a null
        // id gets a newly assigned key.
        db.execSQL("CREATE TABLE " + constraint + "'DAY_SUMMARY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'DATE' INTEGER," + // 2: date
                "'DISTANCE' INTEGER," + // 3: distance
                "'CALORIE' INTEGER," + // 4: calorie
                "'SPORT_DURATION' INTEGER," + // 5: sportDuration
                "'SPORT_STEP' INTEGER," + // 6: sportStep
                "'SLEEP_WAKEUP_DURATION' INTEGER," + // 7: sleepWakeupDuration
                "'SLEEP_SHALLOW_DURATION' INTEGER," + // 8: sleepShallowDuration
                "'SLEEP_DEEP_DURATION' INTEGER," + // 9: sleepDeepDuration
                "'SLEEP_WAKEUP_TIMES' INTEGER," + // 10: sleepWakeupTimes
                "'NEED_UPDATE_SPORT' INTEGER," + // 11: needUpdateSport
                "'NEED_UPDATE_SLEEP' INTEGER);"); // 12: needUpdateSleep
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DAY_SUMMARY_USER_ID_DATE ON DAY_SUMMARY" +
                " (USER_ID,DATE);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DaySummary entity) {
        // The compiled statement is reused across entities. Clearing first resets every parameter
        // to NULL, so a null field here does not keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based, so the property with ordinal n binds at n+1; for
            // example id, ordinal 0, binds at 1.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Only a null Date becomes NULL; any other Date, even 0 ms, is stored as its getTime()
            // milliseconds.
            stmt.bindLong(3, date.getTime());
        }
 
        Integer distance = entity.getDistance();
        if (distance != null) {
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
 
        Integer sportStep = entity.getSportStep();
        if (sportStep != null) {
            stmt.bindLong(7, sportStep);
        }
 
        Integer sleepWakeupDuration = entity.getSleepWakeupDuration();
        if (sleepWakeupDuration != null) {
            stmt.bindLong(8, sleepWakeupDuration);
        }
 
        Integer sleepShallowDuration = entity.getSleepShallowDuration();
        if (sleepShallowDuration != null) {
            stmt.bindLong(9, sleepShallowDuration);
        }
 
        Integer sleepDeepDuration = entity.getSleepDeepDuration();
        if (sleepDeepDuration != null) {
            stmt.bindLong(10, sleepDeepDuration);
        }
 
        Integer sleepWakeupTimes = entity.getSleepWakeupTimes();
        if (sleepWakeupTimes != null) {
            stmt.bindLong(11, sleepWakeupTimes);
        }
 
        Boolean needUpdateSport = entity.getNeedUpdateSport();
        if (needUpdateSport != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(12, needUpdateSport ? 1l: 0l);
        }
 
        Boolean needUpdateSleep = entity.getNeedUpdateSleep();
        if (needUpdateSleep != null) {
            stmt.bindLong(13, needUpdateSleep ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0. The offset lets the base class read this table's columns from a
        // cursor where they do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DaySummary readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, because reading a NULL with getInt or getLong
        // would give 0 and turn a missing value into a real zero. Boolean columns read any nonzero
        // value as true.
        DaySummary entity = new DaySummary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // distance
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // calorie
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sportDuration
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sportStep
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sleepWakeupDuration
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sleepShallowDuration
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sleepDeepDuration
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // sleepWakeupTimes
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // needUpdateSport
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // needUpdateSleep
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DaySummary entity, int offset) {
        // Uses the same offsets as the constructor form, but overwrites the fields of an existing
        // entity in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCalorie(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSportDuration(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSportStep(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSleepWakeupDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSleepShallowDuration(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSleepDeepDuration(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSleepWakeupTimes(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNeedUpdateSport(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNeedUpdateSleep(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }

    @Override
    protected Long updateKeyAfterInsert(DaySummary entity, long rowId) {
        // SQLite's new rowid becomes the entity id, so the object carries the generated key after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DaySummary entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this entity by key.
        return true;
    }

}

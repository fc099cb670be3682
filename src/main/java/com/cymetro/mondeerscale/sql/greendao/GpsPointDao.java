/*
 * Maps GpsPoint objects to an eight-column table. Each row is a timestamped position with altitude
 * and speed, tagged by a sport id and a route number. Properties, createTable, bindValues
 * (parameters 1 to 8) and readEntity (cursor columns offset+0 to offset+7) all use one column
 * order. The table has only the primary key as an index, so any number of points may share a sport
 * id, route or time, and each insert gets a new row id as its key.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "GPS_POINT".
*/
public class GpsPointDao extends de.greenrobot.dao.AbstractDao<GpsPoint, Long> {

    public static final String TABLENAME = "GPS_POINT";

    /**
     * Properties of entity GpsPoint.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column positions in createTable, the bind index minus one and
         * the cursor offset in readEntity.
         */
        public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property sportIdProperty = new de.greenrobot.dao.Property(1, String.class, "sportId", false, "SPORT_ID");
        /**
         * Stored as INTEGER and read back with getInt.
         */
        public final static de.greenrobot.dao.Property routeProperty = new de.greenrobot.dao.Property(2, Integer.class, "route", false, "ROUTE");
        /**
         * Double properties map to REAL columns, which SQLite keeps as 8-byte IEEE floats, so a
         * latitude such as 52.520008 comes back unchanged.
         */
        public final static de.greenrobot.dao.Property latitudeProperty = new de.greenrobot.dao.Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static de.greenrobot.dao.Property longitudeProperty = new de.greenrobot.dao.Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static de.greenrobot.dao.Property altitudeProperty = new de.greenrobot.dao.Property(5, Double.class, "altitude", false, "ALTITUDE");
        public final static de.greenrobot.dao.Property speedProperty = new de.greenrobot.dao.Property(6, Double.class, "speed", false, "SPEED");
        public final static de.greenrobot.dao.Property timeProperty = new de.greenrobot.dao.Property(7, Date.class, "time", false, "TIME");
    }


    public GpsPointDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Builds the table only; the primary key is its sole index, so the table takes no
        // uniqueness rule beyond _id.
        db.execSQL("CREATE TABLE " + constraint + "'GPS_POINT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SPORT_ID' TEXT," + // 1: sportId
                "'ROUTE' INTEGER," + // 2: route
                "'LATITUDE' REAL," + // 3: latitude
                "'LONGITUDE' REAL," + // 4: longitude
                "'ALTITUDE' REAL," + // 5: altitude
                "'SPEED' REAL," + // 6: speed
                "'TIME' INTEGER);"); // 7: time
    }

    /** Binds the entity's values to the insert or update statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, GpsPoint entity) {
        // The statement is reused, so clearing first makes each null field bind as NULL instead of
        // as the previous point's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite chooses the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sportId = entity.getSportId();
        if (sportId != null) {
            stmt.bindString(2, sportId);
        }
 
        Integer route = entity.getRoute();
        if (route != null) {
            stmt.bindLong(3, route);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Doubles go to REAL columns as they are, with no widening or narrowing on the way in
            // or out.
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(6, altitude);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(7, speed);
        }
 
        Date time = entity.getTime();
        if (time != null) {
            // Binds milliseconds since 1970 UTC; readEntity turns the same number back into a
            // Date.
            stmt.bindLong(8, time.getTime());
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
    public GpsPoint readEntity(Cursor cursor, int offset) {
        // With offset 2, _id comes from column 2, latitude from column 5 and time from column 9.
        GpsPoint entity = new GpsPoint(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sportId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // route
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // altitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // speed
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GpsPoint entity, int offset) {
        // Refills an existing instance in place; each NULL column sets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSportId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoute(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setAltitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setSpeed(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        // A NULL TIME column leaves time null rather than the 1970 epoch.
        entity.setTime(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
     }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(GpsPoint entity, long rowId) {
        // _id aliases SQLite's row id, so the insert's row id is the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GpsPoint entity) {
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

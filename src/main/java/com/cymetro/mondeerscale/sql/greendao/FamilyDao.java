/*
 * Maps Family objects to rows of the FAMILY table through greenDAO's AbstractDao. Each nullable
 * field is converted to and from SQL in one column order, shared by Properties, createTable,
 * bindValues and both readEntity methods. createTime and lastUpdateTime are kept as epoch
 * milliseconds in INTEGER columns. LOGIN_ID has a unique index, which allows one row per login id
 * value, while SQLite does not apply that limit to NULL values. The table can be created and
 * dropped with the static methods here.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "FAMILY".
*/
public class FamilyDao extends de.greenrobot.dao.AbstractDao<Family, Long> {

    public static final String TABLENAME = "FAMILY";

    /**
     * Properties of entity Family.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor offsets, and each ordinal plus one is the bind position
         * in bindValues.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property loginId = new de.greenrobot.dao.Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static de.greenrobot.dao.Property familyId = new de.greenrobot.dao.Property(2, Integer.class, "familyId", false, "FAMILY_ID");
        public final static de.greenrobot.dao.Property familyName = new de.greenrobot.dao.Property(3, String.class, "familyName", false, "FAMILY_NAME");
        public final static de.greenrobot.dao.Property adminId = new de.greenrobot.dao.Property(4, String.class, "adminId", false, "ADMIN_ID");
        public final static de.greenrobot.dao.Property updateN = new de.greenrobot.dao.Property(5, Integer.class, "updateN", false, "UPDATE_N");
        /**
         * Date properties are stored as INTEGER millisecond columns.
         */
        public final static de.greenrobot.dao.Property createTime = new de.greenrobot.dao.Property(6, Date.class, "createTime", false, "CREATE_TIME");
        public final static de.greenrobot.dao.Property signature = new de.greenrobot.dao.Property(7, String.class, "signature", false, "SIGNATURE");
        public final static de.greenrobot.dao.Property headIco = new de.greenrobot.dao.Property(8, String.class, "headIco", false, "HEAD_ICO");
        public final static de.greenrobot.dao.Property lastUpdateTime = new de.greenrobot.dao.Property(9, Date.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
    };


    public FamilyDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix covers both CREATE TABLE and CREATE UNIQUE INDEX, so running this against an
        // existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a null id gets a new key.
        db.execSQL("CREATE TABLE " + constraint + "'FAMILY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'FAMILY_ID' INTEGER," + // 2: familyId
                "'FAMILY_NAME' TEXT," + // 3: familyName
                "'ADMIN_ID' TEXT," + // 4: adminId
                "'UPDATE_N' INTEGER," + // 5: updateN
                "'CREATE_TIME' INTEGER," + // 6: createTime
                "'SIGNATURE' TEXT," + // 7: signature
                "'HEAD_ICO' TEXT," + // 8: headIco
                "'LAST_UPDATE_TIME' INTEGER);"); // 9: lastUpdateTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FAMILY_LOGIN_ID ON FAMILY" +
                " (LOGIN_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists a missing table is ignored; without it, execSQL throws when FAMILY is
        // absent. SQLite drops the LOGIN_ID index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAMILY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Family entity) {
        // Clearing first resets every parameter to NULL, so fields skipped below do not keep the
        // previous entity's values in the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        Integer familyId = entity.getFamilyId();
        if (familyId != null) {
            // familyId is an Integer bound with bindLong, so the value is widened to a long.
            stmt.bindLong(3, familyId);
        }
 
        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(4, familyName);
        }
 
        String adminId = entity.getAdminId();
        if (adminId != null) {
            stmt.bindString(5, adminId);
        }
 
        Integer updateN = entity.getUpdateN();
        if (updateN != null) {
            stmt.bindLong(6, updateN);
        }
 
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Only a null Date becomes NULL; any other Date is stored as its getTime()
            // milliseconds.
            stmt.bindLong(7, createTime.getTime());
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
 
        String headIco = entity.getHeadIco();
        if (headIco != null) {
            stmt.bindString(9, headIco);
        }
 
        Date lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(10, lastUpdateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset+0, so the offset must point at this table's first column in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Family readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, because getInt and getLong would turn a NULL
        // into 0. Date columns are rebuilt from their stored milliseconds.
        Family entity = new Family( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // familyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // familyName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adminId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // updateN
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signature
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headIco
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // lastUpdateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Family entity, int offset) {
        // Uses the same offsets as the constructor form, but overwrites the fields of an existing
        // entity in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFamilyId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFamilyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdminId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateN(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadIco(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastUpdateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }

    @Override
    protected Long updateKeyAfterInsert(Family entity, long rowId) {
        // SQLite's new rowid becomes the entity id, so the object carries the generated key after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Family entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing FAMILY rows by key.
        return true;
    }

}

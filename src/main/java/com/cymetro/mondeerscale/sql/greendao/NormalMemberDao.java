/*
 * Maps NormalMember profiles to a nine-column table keyed by _id and unique per login id and
 * member id. bindValues writes the entity's fields to statement parameters 1 to 9. The readEntity
 * pair reads cursor columns offset+0 to offset+8 back, turning each SQL NULL into Java null, in
 * the order that Properties and createTable define. The static createTable and dropTable manage
 * the table and its unique index, and updateKeyAfterInsert copies SQLite's row id into the entity
 * after an insert.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "NORMAL_MEMBER".
*/
public class NormalMemberDao extends de.greenrobot.dao.AbstractDao<NormalMember, Long> {

    /**
     * Matches the table name written by createTable and dropTable.
     */
    public static final String TABLENAME = "NORMAL_MEMBER";

    /**
     * Properties of entity NormalMember.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each index equals the column position in createTable, the bind index minus one, and the
         * cursor offset in readEntity(). Keep all of them in step.
         */
        public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property loginIdProperty = new de.greenrobot.dao.Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static de.greenrobot.dao.Property memberIdProperty = new de.greenrobot.dao.Property(2, Integer.class, "memberId", false, "MEMBER_ID");
        public final static de.greenrobot.dao.Property headIcoProperty = new de.greenrobot.dao.Property(3, String.class, "headIco", false, "HEAD_ICO");
        /**
         * The birthday is kept as TEXT exactly as the entity holds it, with no date conversion in
         * this DAO.
         */
        public final static de.greenrobot.dao.Property birthdayProperty = new de.greenrobot.dao.Property(4, String.class, "birthday", false, "BIRTHDAY");
        /**
         * Float properties map to REAL columns; the float-to-double round trip happens in
         * bindValues and readEntity.
         */
        public final static de.greenrobot.dao.Property heightProperty = new de.greenrobot.dao.Property(5, Float.class, "height", false, "HEIGHT");
        public final static de.greenrobot.dao.Property weightProperty = new de.greenrobot.dao.Property(6, Float.class, "weight", false, "WEIGHT");
        public final static de.greenrobot.dao.Property sexProperty = new de.greenrobot.dao.Property(7, Integer.class, "sex", false, "SEX");
        public final static de.greenrobot.dao.Property signatureProperty = new de.greenrobot.dao.Property(8, String.class, "signature", false, "SIGNATURE");
    }


    public NormalMemberDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index get IF NOT EXISTS, so a repeat call
        // does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NORMAL_MEMBER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOGIN_ID' TEXT," + // 1: loginId
                "'MEMBER_ID' INTEGER," + // 2: memberId
                "'HEAD_ICO' TEXT," + // 3: headIco
                "'BIRTHDAY' TEXT," + // 4: birthday
                "'HEIGHT' REAL," + // 5: height
                "'WEIGHT' REAL," + // 6: weight
                "'SEX' INTEGER," + // 7: sex
                "'SIGNATURE' TEXT);"); // 8: signature
        // A second row with the same LOGIN_ID and MEMBER_ID fails on insert, while rows with NULL
        // in either column never collide.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NORMAL_MEMBER_LOGIN_ID_MEMBER_ID ON NORMAL_MEMBER" +
                " (LOGIN_ID,MEMBER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's unique index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NORMAL_MEMBER'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the insert or update statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, NormalMember entity) {
        // The statement is reused across entities; clearing first makes every null field bind as
        // NULL rather than as the last member's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        Integer memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }
 
        String headIco = entity.getHeadIco();
        if (headIco != null) {
            stmt.bindString(4, headIco);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            // The birthday string is bound as it is, so its format is whatever the caller stored.
            stmt.bindString(5, birthday);
        }
 
        Float height = entity.getHeight();
        if (height != null) {
            // A Float of 1.7f is widened to the double 1.7000000476837158 for the REAL column, and
            // getFloat in readEntity narrows it back to 1.7f, so the value comes back the same.
            stmt.bindDouble(6, height);
        }
 
        Float weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(7, weight);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // sex is an Integer bound as a long; this DAO gives its values no meaning.
            stmt.bindLong(8, sex);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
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
    public NormalMember readEntity(Cursor cursor, int offset) {
        // With offset 0, the columns read are 0 to 8 in Properties order; a cursor with four other
        // columns first passes 4, which makes signature column 12.
        NormalMember entity = new NormalMember(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memberId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headIco
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // height
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // weight
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // signature
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NormalMember entity, int offset) {
        // Refills an existing instance in place; each NULL column sets its field to null, so no
        // stale value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHeadIco(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeight(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setWeight(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSignature(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(NormalMember entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, an alias of SQLite's row id, so rowId is exactly the stored
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NormalMember entity) {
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

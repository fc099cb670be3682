/*
 * Creates the SQLite schema for six entity tables and hands out sessions over it. createAllTables
 * runs the CREATE statement of each DAO. OpenHelper calls it when Android makes a new database.
 * The DaoMaster constructor registers the same six DAO classes, so newSession can pass their
 * configs on to each DaoSession. Every session made from one DaoMaster shares its database.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 36): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; a database stored with a lower number
     * triggers onUpgrade instead of onCreate.
     */
    public static final int SCHEMA_VERSION = 36;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DaySummaryDao.createTable(db, ifNotExists);
        GpsPointDao.createTable(db, ifNotExists);
        GpsDaySummaryDao.createTable(db, ifNotExists);
        FamilyDao.createTable(db, ifNotExists);
        NormalMemberDao.createTable(db, ifNotExists);
        FamilyMemberMapDao.createTable(db, ifNotExists);
    }
    
    /**
     * Stays abstract because it does not implement onUpgrade, so each subclass must supply the
     * step for older schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so no CREATE carries IF NOT EXISTS; onCreate only runs for a database
            // whose stored version is 0.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DaySummaryDao.class);
        registerDaoClass(GpsPointDao.class);
        registerDaoClass(GpsDaySummaryDao.class);
        registerDaoClass(FamilyDao.class);
        registerDaoClass(NormalMemberDao.class);
        registerDaoClass(FamilyMemberMapDao.class);
    }
    
    public DaoSession newSession() {
        // The no-argument form uses Session scope, so loading the same key twice within one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

package com.cymetro.mondeerscale.sql.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.a.a.c_2;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session.
 */
public class DaoSession extends c_2 {

    private final DaySummaryDao daySummaryDao;
    private final GpsPointDao gpsPointDao;
    private final GpsDaySummaryDao gpsDaySummaryDao;
    private final FamilyDao familyDao;
    private final NormalMemberDao normalMemberDao;
    private final FamilyMemberMapDao familyMemberMapDao;

    private final de.a.a.b.a_2 daySummaryConfig;
    private final de.a.a.b.a_2 gpsPointConfig;
    private final de.a.a.b.a_2 gpsDaySummaryConfig;
    private final de.a.a.b.a_2 familyConfig;
    private final de.a.a.b.a_2 normalMemberConfig;
    private final de.a.a.b.a_2 familyMemberMapConfig;

    /**
     * daoConfigMap needs an entry for each of the six DAO classes. A missing one makes get()
     * return null, and the following .a() call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, de.a.a.a.d type, Map<Class<? extends de.a.a.a_2<?, ?>>,
            de.a.a.b.a_2> daoConfigMap) {
        super(db);

        // each DAO gets its own copy of the config, set up for this session's identity scope
        daySummaryConfig = daoConfigMap.get(DaySummaryDao.class).a();
        daySummaryConfig.a(type);

        gpsPointConfig = daoConfigMap.get(GpsPointDao.class).a();
        gpsPointConfig.a(type);

        gpsDaySummaryConfig = daoConfigMap.get(GpsDaySummaryDao.class).a();
        gpsDaySummaryConfig.a(type);

        familyConfig = daoConfigMap.get(FamilyDao.class).a();
        familyConfig.a(type);

        normalMemberConfig = daoConfigMap.get(NormalMemberDao.class).a();
        normalMemberConfig.a(type);

        familyMemberMapConfig = daoConfigMap.get(FamilyMemberMapDao.class).a();
        familyMemberMapConfig.a(type);

        // Each DAO is built only after its config has been set up above, and each receives this
        // session.
        daySummaryDao = new DaySummaryDao(daySummaryConfig, this);
        gpsPointDao = new GpsPointDao(gpsPointConfig, this);
        gpsDaySummaryDao = new GpsDaySummaryDao(gpsDaySummaryConfig, this);
        familyDao = new FamilyDao(familyConfig, this);
        normalMemberDao = new NormalMemberDao(normalMemberConfig, this);
        familyMemberMapDao = new FamilyMemberMapDao(familyMemberMapConfig, this);

        a(DaySummary.class, daySummaryDao);
        a(GpsPoint.class, gpsPointDao);
        a(GpsDaySummary.class, gpsDaySummaryDao);
        a(Family.class, familyDao);
        a(NormalMember.class, normalMemberDao);
        a(FamilyMemberMap.class, familyMemberMapDao);
    }
    
    /**
     * The fields are final, so every getter returns the same DAO instance for the whole life of
     * this session.
     */
    public DaySummaryDao getDaySummaryDao() {
        return daySummaryDao;
    }

    public GpsPointDao getGpsPointDao() {
        return gpsPointDao;
    }

    public GpsDaySummaryDao getGpsDaySummaryDao() {
        return gpsDaySummaryDao;
    }

    public FamilyDao getFamilyDao() {
        return familyDao;
    }

    public NormalMemberDao getNormalMemberDao() {
        return normalMemberDao;
    }

    public FamilyMemberMapDao getFamilyMemberMapDao() {
        return familyMemberMapDao;
    }

}

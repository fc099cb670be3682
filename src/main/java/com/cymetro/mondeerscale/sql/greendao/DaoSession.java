/*
 * Builds and holds one DAO per entity table for a single session. The constructor takes the
 * master's config for each DAO, copies it and gives the copy an identity scope of the requested
 * type. It then builds the DAO on that copy and registers it under its entity class, and the
 * getters hand out those instances. Each session works on its own config copies, so entity caching
 * stays per session, while all DAOs in a session use the same database.
 */
package com.cymetro.mondeerscale.sql.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one session.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Set once in the constructor and never replaced, so each getter returns the same DAO for the
     * whole life of the session.
     */
    private final DaySummaryDao daySummaryDao;
    private final GpsPointDao gpsPointDao;
    private final GpsDaySummaryDao gpsDaySummaryDao;
    private final FamilyDao familyDao;
    private final NormalMemberDao normalMemberDao;
    private final FamilyMemberMapDao familyMemberMapDao;

    /**
     * Session-owned copies of the master's configs, each carrying this session's identity scope.
     */
    private final DaoConfig daySummaryConfig;
    private final DaoConfig gpsPointConfig;
    private final DaoConfig gpsDaySummaryConfig;
    private final DaoConfig familyConfig;
    private final DaoConfig normalMemberConfig;
    private final DaoConfig familyMemberMapConfig;

    /**
     * daoConfigMap needs an entry for each of the six DAO classes. A missing one makes get()
     * return null, and the following .clone() call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // each DAO gets its own copy of the config, set up for this session's identity scope
        daySummaryConfig = daoConfigMap.get(DaySummaryDao.class).clone();
        // The scope is set on the copy after clone(), which leaves the master's entry as it was
        // for the next session.
        daySummaryConfig.initIdentityScope(type);

        gpsPointConfig = daoConfigMap.get(GpsPointDao.class).clone();
        gpsPointConfig.initIdentityScope(type);

        gpsDaySummaryConfig = daoConfigMap.get(GpsDaySummaryDao.class).clone();
        gpsDaySummaryConfig.initIdentityScope(type);

        familyConfig = daoConfigMap.get(FamilyDao.class).clone();
        familyConfig.initIdentityScope(type);

        normalMemberConfig = daoConfigMap.get(NormalMemberDao.class).clone();
        normalMemberConfig.initIdentityScope(type);

        familyMemberMapConfig = daoConfigMap.get(FamilyMemberMapDao.class).clone();
        familyMemberMapConfig.initIdentityScope(type);

        // DAOs are built only after all six configs are ready; each receives its own config copy
        // and a reference back to this session.
        daySummaryDao = new DaySummaryDao(daySummaryConfig, this);
        gpsPointDao = new GpsPointDao(gpsPointConfig, this);
        gpsDaySummaryDao = new GpsDaySummaryDao(gpsDaySummaryConfig, this);
        familyDao = new FamilyDao(familyConfig, this);
        normalMemberDao = new NormalMemberDao(normalMemberConfig, this);
        familyMemberMapDao = new FamilyMemberMapDao(familyMemberMapConfig, this);

        // Maps each entity class to its DAO, so generic session calls that take only an entity,
        // such as insert(entity), can find the right DAO from the entity's class.
        registerDao(DaySummary.class, daySummaryDao);
        registerDao(GpsPoint.class, gpsPointDao);
        registerDao(GpsDaySummary.class, gpsDaySummaryDao);
        registerDao(Family.class, familyDao);
        registerDao(NormalMember.class, normalMemberDao);
        registerDao(FamilyMemberMap.class, familyMemberMapDao);
    }
    
    /**
     * Returns the instance made in the constructor; no DAO is created on demand.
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

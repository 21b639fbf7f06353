/*
 * Builds one database session over the given SQLiteDatabase. It clones the shared season and
 * filelist DAO configs and gives each clone its own identity scope of the requested type. It then
 * builds the two DAOs on those clones and registers them under their entity classes, so the base
 * session can route generic entity calls to them.
 */
package com.zenlaro.TV_Chaser.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig seasonDaoConfig;
    private final DaoConfig filelistDaoConfig;

    private final seasonDao seasonDao;
    private final filelistDao filelistDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; a missing map entry makes get return null and the clone call throw.
        seasonDaoConfig = daoConfigMap.get(seasonDao.class).clone();
        seasonDaoConfig.initIdentityScope(type);

        filelistDaoConfig = daoConfigMap.get(filelistDao.class).clone();
        filelistDaoConfig.initIdentityScope(type);

        seasonDao = new seasonDao(seasonDaoConfig, this);
        filelistDao = new filelistDao(filelistDaoConfig, this);

        registerDao(season.class, seasonDao);
        registerDao(filelist.class, filelistDao);
    }
    
    /**
     * Empties only the two identity caches; rows in the database are untouched.
     */
    public void clear() {
        seasonDaoConfig.getIdentityScope().clear();
        filelistDaoConfig.getIdentityScope().clear();
    }

    public seasonDao getSeasonDao() {
        return seasonDao;
    }

    public filelistDao getFilelistDao() {
        return filelistDao;
    }

}

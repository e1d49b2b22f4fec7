/*
 * A greenDAO session that builds its own SecretCommentDao from the config DaoMaster registered.
 * The config is cloned before its identity scope is set, so each session caches entities apart
 * from other sessions.
 */
package com.evvozo.driftbottle.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig secretCommentDaoConfig;

    private final SecretCommentDao secretCommentDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null when SecretCommentDao was not registered in the map, and the clone call
        // then throws. Cloning keeps the scope set on the next line out of the shared master
        // config.
        secretCommentDaoConfig = daoConfigMap.get(SecretCommentDao.class).clone();
        secretCommentDaoConfig.initIdentityScope(type);

        secretCommentDao = new SecretCommentDao(secretCommentDaoConfig, this);

        registerDao(SecretComment.class, secretCommentDao);
    }
    
    public void clear() {
        // Empties this session's entity cache, so later loads read fresh rows from the database.
        secretCommentDaoConfig.getIdentityScope().clear();
    }

    public SecretCommentDao getSecretCommentDao() {
        return secretCommentDao;
    }

}

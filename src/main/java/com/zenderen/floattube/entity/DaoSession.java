/*
 * Builds the two DAOs for one session from the master's config map and registers each under its
 * entity class. Generic session calls on a VideoItem or a DownloadItem therefore reach the right
 * DAO.
 */
package com.zenderen.floattube.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoItemDaoConfig;
    private final DaoConfig downloadItemDaoConfig;

    private final VideoItemDao videoItemDao;
    private final DownloadVideoDao downloadVideoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned before initIdentityScope, so each session gets its own identity cache while the
        // master's map stays shared and unchanged.
        videoItemDaoConfig = daoConfigMap.get(VideoItemDao.class).clone();
        videoItemDaoConfig.initIdentityScope(type);

        downloadItemDaoConfig = daoConfigMap.get(DownloadVideoDao.class).clone();
        downloadItemDaoConfig.initIdentityScope(type);

        videoItemDao = new VideoItemDao(videoItemDaoConfig, this);
        downloadVideoDao = new DownloadVideoDao(downloadItemDaoConfig, this);

        registerDao(VideoItem.class, videoItemDao);
        // DownloadItem is the entity that DownloadVideoDao stores, and the session looks the DAO
        // up by this class.
        registerDao(DownloadItem.class, downloadVideoDao);
    }

    public VideoItemDao getVideoItemDao() {
        return videoItemDao;
    }

    public DownloadVideoDao getDownloadVideoDao() {
        return downloadVideoDao;
    }
}

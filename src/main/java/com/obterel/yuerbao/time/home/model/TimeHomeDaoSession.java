/*
 * Builds one DAO per entity for a single session. Each DAO gets a private copy of the master's
 * config, so identity caches stay per session. Each DAO is then registered against its entity
 * class, so generic session calls can find it.
 */
package com.obterel.yuerbao.time.home.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class TimeHomeDaoSession extends AbstractDaoSession {

    private final DaoConfig albumConfig;
    private final DaoConfig momentConfig;
    private final DaoConfig photoConfig;
    private final DaoConfig videoConfig;

    private final AlbumDao albumDao;
    private final MomentDao momentDao;
    private final PhotoDao photoDao;
    private final VideoDao videoDao;

    public TimeHomeDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class, which the master's constructor ensures; a
        // missing entry would throw NullPointerException. clone keeps initIdentityScope from
        // changing the shared config.
        albumConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumConfig.initIdentityScope(type);

        momentConfig = daoConfigMap.get(MomentDao.class).clone();
        momentConfig.initIdentityScope(type);

        photoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoConfig.initIdentityScope(type);

        videoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoConfig.initIdentityScope(type);

        albumDao = new AlbumDao(albumConfig, this);
        momentDao = new MomentDao(momentConfig, this);
        photoDao = new PhotoDao(photoConfig, this);
        videoDao = new VideoDao(videoConfig, this);

        // Registration lets AbstractDaoSession route insert, load and delete calls by entity
        // class.
        registerDao(Album.class, albumDao);
        registerDao(Moment.class, momentDao);
        registerDao(Photo.class, photoDao);
        registerDao(Video.class, videoDao);
    }

    public MomentDao getMomentDao() {
        return momentDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

}

/*
 * Builds one session over a Database that holds DAOs for the Album, Moment, Photo and Video
 * entities. The constructor clones each DAO's config from the shared map, gives each clone an
 * identity scope of the requested type, builds the DAO on it and registers it under its entity
 * class. The getters return those four DAOs, and clear() empties the four cloned configs' identity
 * scopes.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	public static ChangeQuickRedirect changeQuickRedirect;

	private final DaoConfig albumDaoConfig;
	private final DaoConfig momentDaoConfig;
	private final DaoConfig photoDaoConfig;
	private final DaoConfig videoDaoConfig;

	private final AlbumDao albumDao;
	private final MomentDao momentDao;
	private final PhotoDao photoDao;
	private final VideoDao videoDao;

	/**
	 * daoConfigMap must hold an entry for each of the four DAO classes; a missing one makes get
	 * return null and clone throw a NullPointerException.
	 */
	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
		albumDaoConfig.initIdentityScope(type);

		momentDaoConfig = daoConfigMap.get(MomentDao.class).clone();
		momentDaoConfig.initIdentityScope(type);

		photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
		photoDaoConfig.initIdentityScope(type);

		videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
		videoDaoConfig.initIdentityScope(type);

		// Each DAO is built only after its config clone has an identity scope, because the DAO is
		// handed that config.
		albumDao = new AlbumDao(albumDaoConfig, this);
		momentDao = new MomentDao(momentDaoConfig, this);
		photoDao = new PhotoDao(photoDaoConfig, this);
		videoDao = new VideoDao(videoDaoConfig, this);

		// Registering each DAO under its entity class lets the base session's entity-typed calls
		// reach the matching DAO.
		registerDao(Album.class, albumDao);
		registerDao(Moment.class, momentDao);
		registerDao(Photo.class, photoDao);
		registerDao(Video.class, videoDao);
	}
    
    public void clear() {
		// When a redirect is set and PatchProxy.isSupport accepts the call, the call is dispatched
		// and no scope is cleared here.
		if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3202)){
			PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3202);
			return;
		}
        albumDaoConfig.clearIdentityScope();
        momentDaoConfig.clearIdentityScope();
        photoDaoConfig.clearIdentityScope();
        videoDaoConfig.clearIdentityScope();
    }

    public AlbumDao getAlbumDao() {
		return albumDao;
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

/*
 * Binds one DAO per entity to a database for a single session. The constructor clones each
 * registered config from DaoMaster's map and gives the clone its own identity scope of the
 * requested type. It then builds the DAO on that clone and registers it under its entity class, so
 * the base session's generic entity methods can find it. clear empties all six identity scopes,
 * and the getters return the same DAO instances for the session's whole life.
 */
package com.renvozo.oxygen.bean.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.Chat;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.bean.ItemLangBean;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope.
     */
    private final DaoConfig chatDaoConfig;
    private final DaoConfig oxygenSuitBeanDaoConfig;
    private final DaoConfig itemLangBeanDaoConfig;
    private final DaoConfig atmospherePackageBeanDaoConfig;
    private final DaoConfig atmosphereSuitItemBeanDaoConfig;
    private final DaoConfig blurBeanDaoConfig;

    private final ChatDao chatDao;
    private final OxygenSuitBeanDao oxygenSuitBeanDao;
    private final ItemLangBeanDao itemLangBeanDao;
    private final AtmospherePackageBeanDao atmospherePackageBeanDao;
    private final AtmosphereSuitItemBeanDao atmosphereSuitItemBeanDao;
    private final BlurBeanDao blurBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope set up on the next line private to this session and leaves the
        // master's config untouched for later sessions; get returns null, and clone then throws,
        // for a DAO class DaoMaster did not register.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        // Runs before the DAO below is built on this config, since the DAO takes its identity
        // scope from the config when constructed.
        chatDaoConfig.initIdentityScope(type);

        oxygenSuitBeanDaoConfig = daoConfigMap.get(OxygenSuitBeanDao.class).clone();
        oxygenSuitBeanDaoConfig.initIdentityScope(type);

        itemLangBeanDaoConfig = daoConfigMap.get(ItemLangBeanDao.class).clone();
        itemLangBeanDaoConfig.initIdentityScope(type);

        atmospherePackageBeanDaoConfig = daoConfigMap.get(AtmospherePackageBeanDao.class).clone();
        atmospherePackageBeanDaoConfig.initIdentityScope(type);

        atmosphereSuitItemBeanDaoConfig = daoConfigMap.get(AtmosphereSuitItemBeanDao.class).clone();
        atmosphereSuitItemBeanDaoConfig.initIdentityScope(type);

        blurBeanDaoConfig = daoConfigMap.get(BlurBeanDao.class).clone();
        blurBeanDaoConfig.initIdentityScope(type);

        // Each DAO receives this session; OxygenSuitBeanDao keeps it to hand to the entities it
        // attaches.
        chatDao = new ChatDao(chatDaoConfig, this);
        oxygenSuitBeanDao = new OxygenSuitBeanDao(oxygenSuitBeanDaoConfig, this);
        itemLangBeanDao = new ItemLangBeanDao(itemLangBeanDaoConfig, this);
        atmospherePackageBeanDao = new AtmospherePackageBeanDao(atmospherePackageBeanDaoConfig, this);
        atmosphereSuitItemBeanDao = new AtmosphereSuitItemBeanDao(atmosphereSuitItemBeanDaoConfig, this);
        blurBeanDao = new BlurBeanDao(blurBeanDaoConfig, this);

        // Maps the entity class to its DAO, which is how the base session routes calls made with
        // an entity object rather than a DAO.
        registerDao(Chat.class, chatDao);
        registerDao(OxygenSuitBean.class, oxygenSuitBeanDao);
        registerDao(ItemLangBean.class, itemLangBeanDao);
        registerDao(AtmospherePackageBean.class, atmospherePackageBeanDao);
        registerDao(AtmosphereSuitItemBean.class, atmosphereSuitItemBeanDao);
        registerDao(BlurBean.class, blurBeanDao);
    }

    /**
     * Drops the cached entity objects of all six scopes, so later loads read rows again instead of
     * returning earlier instances; the tables themselves are untouched.
     */
    public void clear() {
        chatDaoConfig.clearIdentityScope();
        oxygenSuitBeanDaoConfig.clearIdentityScope();
        itemLangBeanDaoConfig.clearIdentityScope();
        atmospherePackageBeanDaoConfig.clearIdentityScope();
        atmosphereSuitItemBeanDaoConfig.clearIdentityScope();
        blurBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the one instance built in the constructor; no call ever creates another.
     */
    public ChatDao getChatDao() {
        return chatDao;
    }

    public OxygenSuitBeanDao getOxygenSuitBeanDao() {
        return oxygenSuitBeanDao;
    }

    public ItemLangBeanDao getItemLangBeanDao() {
        return itemLangBeanDao;
    }

    public AtmospherePackageBeanDao getAtmospherePackageBeanDao() {
        return atmospherePackageBeanDao;
    }

    public AtmosphereSuitItemBeanDao getAtmosphereSuitItemBeanDao() {
        return atmosphereSuitItemBeanDao;
    }

    public BlurBeanDao getBlurBeanDao() {
        return blurBeanDao;
    }
}

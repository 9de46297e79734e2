/*
 * Keeps one process-wide greenDAO session over the SQLite database O2Cam. It offers static query,
 * insert and delete helpers for chats, oxygen suits with their language rows, atmosphere items and
 * packages, and blur entries. init creates the singleton once, and the private DAO getters call
 * init themselves when it is missing. getDaoSession and clear, however, dereference the instance
 * directly and need init to have run. Each entity group has its own lock object, so writes to one
 * table are serialized while different groups do not block each other. The list savers renumber
 * Index from list order, and most list queries hide rows with id "0" and sort by Index.
 */
package com.renvozo.oxygen.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.bean.dao.AtmospherePackageBeanDao;
import com.renvozo.oxygen.bean.dao.AtmosphereSuitItemBeanDao;
import com.renvozo.oxygen.bean.dao.BlurBeanDao;
import com.renvozo.oxygen.bean.dao.ChatDao;
import com.renvozo.oxygen.bean.dao.DaoMaster;
import com.renvozo.oxygen.bean.dao.DaoSession;
import com.renvozo.oxygen.bean.dao.ItemLangBeanDao;
import com.renvozo.oxygen.bean.dao.OxygenSuitBeanDao;
import com.renvozo.oxygen.framework.common.util.DaoTableHelper;

import java.util.List;

public class DBHelper {
    private static final String TAG = DBHelper.class.getName();
    private static DBHelper dbInstance;
    /**
     * File name given to the open helper; changing it opens a different database file.
     */
    private static final String DB_NAME = "O2Cam";
    /**
     * One static monitor per entity group, so the synchronized blocks below guard every DBHelper
     * caller in the process.
     */
    private static final Object LOCK_CHAT = new Object();
    private static final Object LOCK_OXYGEN_SUIT = new Object();
    private static final Object LOCK_ATMOSPHERE_ITEM = new Object();
    private static final Object LOCK_ATMOSPHERE_PACKAGE = new Object();
    private static final Object LOCK_BLUR = new Object();
    /**
     * Created once in the constructor and reused by every call; it also caches loaded entities,
     * which clear() discards.
     */
    private DaoSession daoSession;

    /**
     * Opens the database on the application object from BaseApplication rather than on the context
     * argument. getWritableDatabase creates the file or runs Helper.onUpgrade as needed before the
     * session is built.
     */
    private DBHelper(Context context) {
        DaoMaster.OpenHelper helper = new Helper(BaseApplication.getApplication(), DB_NAME, null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Throws NullPointerException if init has not run, because it does not do the lazy init that
     * the private getters do.
     */
    public static DaoSession getDaoSession() {
        return dbInstance.daoSession;
    }

    /**
     * Synchronized on the class, so threads racing here build only one instance; later calls do
     * nothing.
     */
    public static synchronized void init(Context context) {
        if (dbInstance == null) {
            dbInstance = new DBHelper(context);
        }
    }

    /**
     * Drops the session's cached entity objects without touching stored rows; like getDaoSession,
     * it needs init to have run first.
     */
    public static void clear() {
        dbInstance.daoSession.clear();
    }

    /**
     * Each private getter calls init when isSecurity is false, so the public helpers work even
     * before the app calls init.
     */
    private static ChatDao getChatDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getChatDao();
    }

    private static OxygenSuitBeanDao getOxygenSuitBeanDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getOxygenSuitBeanDao();
    }

    private static ItemLangBeanDao getItemLangBeanDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getItemLangBeanDao();
    }

    private static AtmosphereSuitItemBeanDao getAtmosphereSuitItemBeanDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getAtmosphereSuitItemBeanDao();
    }

    private static AtmospherePackageBeanDao getAtmospherePackageBeanDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getAtmospherePackageBeanDao();
    }

    private static BlurBeanDao getBlurBeanDao() {
        if (!isSecurity()) {
            init(BaseApplication.getApplication());
        }
        return dbInstance.daoSession.getBlurBeanDao();
    }

    /**
     * Returns the newest chats first by id; this read does not take LOCK_CHAT.
     */
    public static List<Chat> getAllChats() {
        return getChatDao().queryBuilder().orderDesc(ChatDao.Properties.Id).list();
    }

    public static void insertChat(Chat chat) {
        synchronized (LOCK_CHAT) {
            getChatDao().insert(chat);
        }
    }

    /**
     * Replaces every stored chat with the given list. The delete and the insertInTx are separate
     * operations, and holding LOCK_CHAT across both keeps other chat writers out between them. The
     * same thread simply re-enters the lock inside deleteAllChats.
     */
    public static void insertChat(List<Chat> chats) {
        synchronized (LOCK_CHAT) {
            deleteAllChats();
            getChatDao().insertInTx(chats);
        }
    }

    public static void deleteAllChats() {
        synchronized (LOCK_CHAT) {
            // executeDeleteWithoutDetachingEntities removes the rows but leaves Chat objects that
            // were already loaded in the session cache, where clear() can drop them.
            getChatDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    /**
     * Returns unbanned suits except id "0", in Index order.
     */
    public static List<OxygenSuitBean> getAllOxygenSuitBean() {
        synchronized (LOCK_OXYGEN_SUIT) {
            return getOxygenSuitBeanDao().queryBuilder()
                    .where(OxygenSuitBeanDao.Properties.Ban.eq(false), OxygenSuitBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(OxygenSuitBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * Returns banned suits whose DownloadState is 1, again skipping id "0".
     */
    public static List<OxygenSuitBean> getAllBanedOxygenSuitBean() {
        synchronized (LOCK_OXYGEN_SUIT) {
            return getOxygenSuitBeanDao().queryBuilder()
                    .where(OxygenSuitBeanDao.Properties.Ban.eq(true),
                            OxygenSuitBeanDao.Properties.DownloadState.eq(1),
                            OxygenSuitBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(OxygenSuitBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * Splits unbanned suits on MIsMovieSuit. Together with getOxygenSuitBeansExceptMovieSuit, it
     * covers every unbanned suit except id "0".
     */
    public static List<OxygenSuitBean> getAllMovieSuitBeans() {
        synchronized (LOCK_OXYGEN_SUIT) {
            return getOxygenSuitBeanDao().queryBuilder()
                    .where(OxygenSuitBeanDao.Properties.MIsMovieSuit.eq(true), OxygenSuitBeanDao.Properties.Ban.eq(false),
                            OxygenSuitBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(OxygenSuitBeanDao.Properties.Index).build().list();
        }
    }

    public static List<OxygenSuitBean> getOxygenSuitBeansExceptMovieSuit() {
        synchronized (LOCK_OXYGEN_SUIT) {
            return getOxygenSuitBeanDao().queryBuilder()
                    .where(OxygenSuitBeanDao.Properties.MIsMovieSuit.eq(false), OxygenSuitBeanDao.Properties.Ban.eq(false),
                            OxygenSuitBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(OxygenSuitBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * Takes the first match from a list query, so duplicate ids return one row instead of failing;
     * no match returns null.
     */
    public static OxygenSuitBean getOxygenSuitById(String id) {
        synchronized (LOCK_OXYGEN_SUIT) {
            List<OxygenSuitBean> oxygenSuitBeans =
                    getOxygenSuitBeanDao().queryBuilder()
                            .where(OxygenSuitBeanDao.Properties.Id.eq(id))
                            .build().list();
            if (oxygenSuitBeans != null && oxygenSuitBeans.size() > 0) {
                return oxygenSuitBeans.get(0);
            }
        }
        return null;
    }

    public static void insertOrUpdateOxygenSuit(OxygenSuitBean oxygenSuitBean) {
        synchronized (LOCK_OXYGEN_SUIT) {
            getOxygenSuitBeanDao().insertOrReplaceInTx(oxygenSuitBean);
        }
    }

    /**
     * Assigns Index from list position, so three suits get 0, 1 and 2. Each suit and each of its
     * ItemLangBean rows is written with a separate insertOrReplace, not in one transaction. A suit
     * whose getLangData returns null throws NullPointerException. Rows absent from the list stay
     * in place; call deleteAllSuit first to remove them.
     */
    public static void insertOrUpdateOxygenSuitList(List<OxygenSuitBean> oxygenSuitBeans) {
        synchronized (LOCK_OXYGEN_SUIT) {
            OxygenSuitBeanDao oxygenSuitBeanDao = getOxygenSuitBeanDao();
            ItemLangBeanDao itemLangBeanDao = getItemLangBeanDao();
            int index = 0;
            for (OxygenSuitBean oxygenSuitBean : oxygenSuitBeans) {
                oxygenSuitBean.setIndex(index++);
                oxygenSuitBeanDao.insertOrReplace(oxygenSuitBean);
                List<ItemLangBean> langData = oxygenSuitBean.getLangData();
                for (ItemLangBean itemLangBean : langData) {
                    itemLangBeanDao.insertOrReplace(itemLangBean);
                }
            }
        }
    }

    /**
     * Removes suit rows only; the ItemLangBean rows written alongside them remain.
     */
    public static void deleteAllSuit() {
        synchronized (LOCK_OXYGEN_SUIT) {
            getOxygenSuitBeanDao().deleteAll();
        }
    }

    /**
     * Uses unique(), which in greenDAO returns null when there is no match and throws when more
     * than one row has the id.
     */
    public static AtmosphereSuitItemBean getAtmosphereItemById(String id) {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            return getAtmosphereSuitItemBeanDao().queryBuilder()
                    .where(AtmosphereSuitItemBeanDao.Properties.Id.eq(id))
                    .orderAsc(AtmosphereSuitItemBeanDao.Properties.Index).build().unique();
        }
    }

    /**
     * Returns unbanned items of one type except id "0", sorted by Index.
     */
    public static List<AtmosphereSuitItemBean> getAtmosphereItemByType(String type) {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            return getAtmosphereSuitItemBeanDao().queryBuilder()
                    .where(AtmosphereSuitItemBeanDao.Properties.Type.eq(type),
                            AtmosphereSuitItemBeanDao.Properties.Ban.eq(false),
                            AtmosphereSuitItemBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(AtmosphereSuitItemBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * Returns banned items of the given type whose DownloadState is 1, skipping id "0".
     */
    public static List<AtmosphereSuitItemBean> getInAvailableAtmosphereItemByType(String type) {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            return getAtmosphereSuitItemBeanDao().queryBuilder()
                    .where(AtmosphereSuitItemBeanDao.Properties.Type.eq(type),
                            AtmosphereSuitItemBeanDao.Properties.Ban.eq(true),
                            AtmosphereSuitItemBeanDao.Properties.DownloadState.eq(1),
                            AtmosphereSuitItemBeanDao.Properties.Id.notEq("0"))
                    .orderAsc(AtmosphereSuitItemBeanDao.Properties.Index).build().list();
        }
    }

    public static void insertOrUpdateAtmosphereItem(AtmosphereSuitItemBean suitItemBean) {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            getAtmosphereSuitItemBeanDao().insertOrReplaceInTx(suitItemBean);
        }
    }

    /**
     * Renumbers and writes row by row in the same way as insertOrUpdateOxygenSuitList, but reads
     * languages through getLang_data; a null list there throws NullPointerException.
     */
    public static void insertOrUpdateAtmosphereItemList(List<AtmosphereSuitItemBean> atmosphereSuits) {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            AtmosphereSuitItemBeanDao beanDao = getAtmosphereSuitItemBeanDao();
            ItemLangBeanDao itemLangBeanDao = getItemLangBeanDao();
            int index = 0;
            for (AtmosphereSuitItemBean suit : atmosphereSuits) {
                suit.setIndex(index++);
                beanDao.insertOrReplace(suit);
                List<ItemLangBean> langData = suit.getLang_data();
                for (ItemLangBean itemLangBean : langData) {
                    itemLangBeanDao.insertOrReplace(itemLangBean);
                }
            }
        }
    }

    public static void deleteAllAtmosphereItems() {
        synchronized (LOCK_ATMOSPHERE_ITEM) {
            getAtmosphereSuitItemBeanDao().deleteAll();
        }
    }

    public static List<AtmospherePackageBean> getAllAtmospherePackageBeans() {
        synchronized (LOCK_ATMOSPHERE_PACKAGE) {
            return getAtmospherePackageBeanDao().queryBuilder()
                    .orderAsc(AtmospherePackageBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * Packages have no language rows, so only Index is rewritten from list order before each
     * insertOrReplace.
     */
    public static void insertOrUpdateAtmospherePackageList(List<AtmospherePackageBean> atmospherePackages) {
        synchronized (LOCK_ATMOSPHERE_PACKAGE) {
            AtmospherePackageBeanDao beanDao = getAtmospherePackageBeanDao();
            int index = 0;
            for (AtmospherePackageBean pack : atmospherePackages) {
                pack.setIndex(index++);
                beanDao.insertOrReplace(pack);
            }
        }
    }

    public static void deleteAllAtmospherePackage() {
        synchronized (LOCK_ATMOSPHERE_PACKAGE) {
            getAtmospherePackageBeanDao().deleteAll();
        }
    }

    /**
     * Returns unbanned blur entries other than BlurBean.ORIGINAL_ID, in Index order.
     */
    public static List<BlurBean> getAllBlurBean() {
        synchronized (LOCK_BLUR) {
            return getBlurBeanDao().queryBuilder()
                    .where(BlurBeanDao.Properties.Ban.eq(false), BlurBeanDao.Properties.ID.notEq(BlurBean.ORIGINAL_ID))
                    .orderAsc(BlurBeanDao.Properties.Index).build().list();
        }
    }

    /**
     * unique() returns null when no row has the ID and throws when several rows do.
     */
    public static BlurBean getBlurById(String id) {
        synchronized (LOCK_BLUR) {
            return getBlurBeanDao().queryBuilder().where(BlurBeanDao.Properties.ID.eq(id)).build().unique();
        }
    }

    /**
     * Returns banned blur entries whose DownloadState is 1, excluding the original ID.
     */
    public static List<BlurBean> getInAvailableBlurBean() {
        synchronized (LOCK_BLUR) {
            return getBlurBeanDao().queryBuilder()
                    .where(BlurBeanDao.Properties.Ban.eq(true),
                            BlurBeanDao.Properties.DownloadState.eq(1),
                            BlurBeanDao.Properties.ID.notEq(BlurBean.ORIGINAL_ID))
                    .orderAsc(BlurBeanDao.Properties.Index).build().list();
        }
    }

    public static void insertOrUpdateBlur(BlurBean blurBean) {
        synchronized (LOCK_BLUR) {
            getBlurBeanDao().insertOrReplaceInTx(blurBean);
        }
    }

    /**
     * Renumbers Index from list order like the other list savers, but runs insertOrReplaceInTx
     * once per bean, so each bean is its own transaction.
     */
    public static void insertOrUpdateBlurList(List<BlurBean> blurBeanList) {
        synchronized (LOCK_BLUR) {
            int index = 0;
            for (BlurBean bean : blurBeanList) {
                bean.setIndex(index++);
                getBlurBeanDao().insertOrReplaceInTx(bean);
            }
        }
    }

    public static void deleteAllBlur() {
        synchronized (LOCK_BLUR) {
            getBlurBeanDao().deleteAll();
        }
    }

    /**
     * True once init has built an instance with a session; the DAO getters use this check to
     * decide whether to call init.
     */
    public static boolean isSecurity() {
        return dbInstance != null && dbInstance.daoSession != null;
    }

    /**
     * greenDAO's DevOpenHelper drops and recreates all tables on upgrade. Overriding onUpgrade
     * without calling super hands the upgrade to DaoTableHelper.migrateTables for the six DAO
     * classes listed instead. A new entity's DAO must be added to this list before it is passed to
     * the migration.
     */
    private static class Helper extends DaoMaster.DevOpenHelper {
        public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DaoTableHelper.migrateTables(db,
                    ChatDao.class,
                    OxygenSuitBeanDao.class,
                    ItemLangBeanDao.class,
                    AtmospherePackageBeanDao.class,
                    AtmosphereSuitItemBeanDao.class,
                    BlurBeanDao.class);
        }
    }
}

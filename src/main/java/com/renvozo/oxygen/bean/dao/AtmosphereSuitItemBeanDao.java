/*
 * Maps AtmosphereSuitItemBean objects to rows of one SQLite table for greenDAO, keyed by the id
 * string in the second column rather than the first. The Properties ordinals, the createTable
 * column order, the 1-based parameters of both bindValues overloads and the offset-relative
 * columns of both readEntity methods share one order of thirteen columns, so a column change must
 * be made in all of them. It also keeps the DaoSession from its constructor and hands it to each
 * entity the base class attaches.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;

/**
 * DAO for table "ATMOSPHERE_SUIT_ITEM_BEAN": greenDAO's AbstractDao over the AtmosphereSuitItemBean entity.
 */
public class AtmosphereSuitItemBeanDao extends AbstractDao<AtmosphereSuitItemBean, String> {

    public static final String TABLENAME = "ATMOSPHERE_SUIT_ITEM_BEAN";

    /**
     * Properties of entity AtmosphereSuitItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TYPE sits at ordinal 0 but is not the key; the key flag is true only on Id at ordinal 1.
         */
        public final static Property Type = new Property(0, String.class, "type", false, "TYPE");
        /**
         * Ordinal n is bound as parameter n+1 and read from column offset+n, so Id is parameter 2
         * and column offset+1.
         */
        public final static Property Id = new Property(1, String.class, "id", true, "ID");
        public final static Property Alpha = new Property(2, int.class, "alpha", false, "ALPHA");
        public final static Property IsAutoDownload = new Property(3, boolean.class, "isAutoDownload", false, "IS_AUTO_DOWNLOAD");
        public final static Property IsAvailable = new Property(4, boolean.class, "isAvailable", false, "IS_AVAILABLE");
        public final static Property ConfigUrl = new Property(5, String.class, "configUrl", false, "CONFIG_URL");
        public final static Property IconUrl = new Property(6, String.class, "iconUrl", false, "ICON_URL");
        public final static Property DownloadState = new Property(7, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Visible = new Property(8, boolean.class, "visible", false, "VISIBLE");
        public final static Property Ban = new Property(9, boolean.class, "ban", false, "BAN");
        public final static Property Index = new Property(10, int.class, "index", false, "INDEX");
        public final static Property Md5 = new Property(11, String.class, "md5", false, "MD5");
        public final static Property IsParticle = new Property(12, boolean.class, "isParticle", false, "IS_PARTICLE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attached entities receive a null session.
     */
    private DaoSession daoSession;

    public AtmosphereSuitItemBeanDao(DaoConfig config) {
        super(config);
    }

    public AtmosphereSuitItemBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are quoted so that INDEX, an SQL keyword, can be a column name; booleans and ints
        // go in NOT NULL INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"ATMOSPHERE_SUIT_ITEM_BEAN\" (" + //
                "\"TYPE\" TEXT," + // 0: type
                "\"ID\" TEXT PRIMARY KEY," + // 1: id
                "\"ALPHA\" INTEGER NOT NULL," + // 2: alpha
                "\"IS_AUTO_DOWNLOAD\" INTEGER NOT NULL," + // 3: isAutoDownload
                "\"IS_AVAILABLE\" INTEGER NOT NULL," + // 4: isAvailable
                "\"CONFIG_URL\" TEXT," + // 5: configUrl
                "\"ICON_URL\" TEXT," + // 6: iconUrl
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL," + // 7: downloadState
                "\"VISIBLE\" INTEGER NOT NULL," + // 8: visible
                "\"BAN\" INTEGER NOT NULL," + // 9: ban
                "\"INDEX\" INTEGER NOT NULL," + // 10: index
                "\"MD5\" TEXT," + // 11: md5
                "\"IS_PARTICLE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATMOSPHERE_SUIT_ITEM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AtmosphereSuitItemBean entity) {
        // Clearing first matters because a skipped null field must bind as NULL, not as whatever
        // the statement held for the previous entity.
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }

        // A null id leaves parameter 2 NULL, and hasKey reports such an entity as having no key.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        // Alpha, downloadState and index are ints widened to long for binding.
        stmt.bindLong(3, entity.getAlpha());
        // Each boolean becomes 1 or 0, the form the readEntity methods turn back into a boolean.
        stmt.bindLong(4, entity.getIsAutoDownload() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsAvailable() ? 1L: 0L);

        String configUrl = entity.getConfigUrl();
        if (configUrl != null) {
            stmt.bindString(6, configUrl);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(7, iconUrl);
        }
        stmt.bindLong(8, entity.getDownloadState());
        stmt.bindLong(9, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(10, entity.getBan() ? 1L: 0L);
        stmt.bindLong(11, entity.getIndex());

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        stmt.bindLong(13, entity.getIsParticle() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AtmosphereSuitItemBean entity) {
        // Same bindings for Android's SQLiteStatement; any change to one overload must be copied
        // to the other.
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        stmt.bindLong(3, entity.getAlpha());
        stmt.bindLong(4, entity.getIsAutoDownload() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsAvailable() ? 1L: 0L);

        String configUrl = entity.getConfigUrl();
        if (configUrl != null) {
            stmt.bindString(6, configUrl);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(7, iconUrl);
        }
        stmt.bindLong(8, entity.getDownloadState());
        stmt.bindLong(9, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(10, entity.getBan() ? 1L: 0L);
        stmt.bindLong(11, entity.getIndex());

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        stmt.bindLong(13, entity.getIsParticle() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the second column, so it is read at offset+1, not offset+0; with offset 0,
        // column 1 holds ID.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public AtmosphereSuitItemBean readEntity(Cursor cursor, int offset) {
        // Reads thirteen columns starting at offset in Properties order; NULL text columns become
        // null, and a boolean column reads true for any nonzero value.
        AtmosphereSuitItemBean entity = new AtmosphereSuitItemBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // type
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.getInt(offset + 2), // alpha
            cursor.getShort(offset + 3) != 0, // isAutoDownload
            cursor.getShort(offset + 4) != 0, // isAvailable
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // configUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // iconUrl
            cursor.getInt(offset + 7), // downloadState
            cursor.getShort(offset + 8) != 0, // visible
            cursor.getShort(offset + 9) != 0, // ban
            cursor.getInt(offset + 10), // index
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // md5
            cursor.getShort(offset + 12) != 0 // isParticle
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AtmosphereSuitItemBean entity, int offset) {
        // Refills an existing entity through its setters with the same column mapping as the
        // constructor-based read.
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlpha(cursor.getInt(offset + 2));
        entity.setIsAutoDownload(cursor.getShort(offset + 3) != 0);
        entity.setIsAvailable(cursor.getShort(offset + 4) != 0);
        entity.setConfigUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIconUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDownloadState(cursor.getInt(offset + 7));
        entity.setVisible(cursor.getShort(offset + 8) != 0);
        entity.setBan(cursor.getShort(offset + 9) != 0);
        entity.setIndex(cursor.getInt(offset + 10));
        entity.setMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsParticle(cursor.getShort(offset + 12) != 0);
     }

    @Override
    protected final String updateKeyAfterInsert(AtmosphereSuitItemBean entity, long rowId) {
        // The key is the id string, not the SQLite row id, so rowId is ignored and the id already
        // on the entity is returned.
        return entity.getId();
    }

    @Override
    public String getKey(AtmosphereSuitItemBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AtmosphereSuitItemBean entity) {
        // Expects a non-null entity; an entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(AtmosphereSuitItemBean entity) {
        // Runs the base attach first, then gives the entity this DAO's session, which is null when
        // the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
}

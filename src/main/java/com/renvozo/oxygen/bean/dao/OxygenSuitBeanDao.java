/*
 * Stores OxygenSuitBean entities in a fourteen-column table keyed by the string ID column.
 * bindValues writes the fields to statement positions 1 to 14 in column order, turning booleans
 * into 1 or 0 and leaving null strings unbound. The two readEntity methods turn a cursor row back
 * into an entity, reading those integers as booleans again. The key is the entity's own id rather
 * than SQLite's row id, and each entity passed to attachEntity receives the session this DAO was
 * built with.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.OxygenSuitBean;

/**
 * DAO for table "OXYGEN_SUIT_BEAN": greenDAO's AbstractDao over the OxygenSuitBean entity.
 */
public class OxygenSuitBeanDao extends AbstractDao<OxygenSuitBean, String> {

    public static final String TABLENAME = "OXYGEN_SUIT_BEAN";

    /**
     * Properties of entity OxygenSuitBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag (the fourth argument); each ordinal is the field's
         * column position, counted from a row's offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Color = new Property(1, String.class, "color", false, "COLOR");
        /**
         * Boolean properties live in INTEGER NOT NULL columns holding 1 or 0.
         */
        public final static Property IsInternal = new Property(2, boolean.class, "isInternal", false, "IS_INTERNAL");
        public final static Property IsAvailable = new Property(3, boolean.class, "isAvailable", false, "IS_AVAILABLE");
        public final static Property DownloadType = new Property(4, int.class, "downloadType", false, "DOWNLOAD_TYPE");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        public final static Property ConnerIconUrl = new Property(6, String.class, "connerIconUrl", false, "CONNER_ICON_URL");
        public final static Property ConfigUrl = new Property(7, String.class, "configUrl", false, "CONFIG_URL");
        public final static Property DownloadState = new Property(8, int.class, "downloadState", false, "DOWNLOAD_STATE");
        /**
         * The column name INDEX is an SQL keyword; it works because createTable quotes every
         * column name.
         */
        public final static Property Index = new Property(9, int.class, "index", false, "INDEX");
        public final static Property Visible = new Property(10, boolean.class, "visible", false, "VISIBLE");
        public final static Property Ban = new Property(11, boolean.class, "ban", false, "BAN");
        public final static Property Md5 = new Property(12, String.class, "md5", false, "MD5");
        public final static Property MIsMovieSuit = new Property(13, boolean.class, "mIsMovieSuit", false, "MIS_MOVIE_SUIT");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;

    public OxygenSuitBeanDao(DaoConfig config) {
        super(config);
    }

    public OxygenSuitBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to NOT NULL columns and string fields to nullable TEXT, matching
        // bindValues, which always binds the former and may leave the latter unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"OXYGEN_SUIT_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY," + // 0: id
                "\"COLOR\" TEXT," + // 1: color
                "\"IS_INTERNAL\" INTEGER NOT NULL," + // 2: isInternal
                "\"IS_AVAILABLE\" INTEGER NOT NULL," + // 3: isAvailable
                "\"DOWNLOAD_TYPE\" INTEGER NOT NULL," + // 4: downloadType
                "\"ICON_URL\" TEXT," + // 5: iconUrl
                "\"CONNER_ICON_URL\" TEXT," + // 6: connerIconUrl
                "\"CONFIG_URL\" TEXT," + // 7: configUrl
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL," + // 8: downloadState
                "\"INDEX\" INTEGER NOT NULL," + // 9: index
                "\"VISIBLE\" INTEGER NOT NULL," + // 10: visible
                "\"BAN\" INTEGER NOT NULL," + // 11: ban
                "\"MD5\" TEXT," + // 12: md5
                "\"MIS_MOVIE_SUIT\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OXYGEN_SUIT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OxygenSuitBean entity) {
        // Clears the previous entity's values so that an unbound null string is stored as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(2, color);
        }
        // true is stored as 1 and false as 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(3, entity.getIsInternal() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsAvailable() ? 1L: 0L);
        // int fields widen to long for bindLong without loss.
        stmt.bindLong(5, entity.getDownloadType());

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }

        String connerIconUrl = entity.getConnerIconUrl();
        if (connerIconUrl != null) {
            stmt.bindString(7, connerIconUrl);
        }

        String configUrl = entity.getConfigUrl();
        if (configUrl != null) {
            stmt.bindString(8, configUrl);
        }
        stmt.bindLong(9, entity.getDownloadState());
        stmt.bindLong(10, entity.getIndex());
        stmt.bindLong(11, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(12, entity.getBan() ? 1L: 0L);

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(13, md5);
        }
        // Position 14 is the last column, MIS_MOVIE_SUIT; positions must follow the CREATE TABLE
        // order or values land in the wrong columns.
        stmt.bindLong(14, entity.getMIsMovieSuit() ? 1L: 0L);
    }

    /**
     * The same fourteen bindings as above, for the platform statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OxygenSuitBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(2, color);
        }
        stmt.bindLong(3, entity.getIsInternal() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsAvailable() ? 1L: 0L);
        stmt.bindLong(5, entity.getDownloadType());

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }

        String connerIconUrl = entity.getConnerIconUrl();
        if (connerIconUrl != null) {
            stmt.bindString(7, connerIconUrl);
        }

        String configUrl = entity.getConfigUrl();
        if (configUrl != null) {
            stmt.bindString(8, configUrl);
        }
        stmt.bindLong(9, entity.getDownloadState());
        stmt.bindLong(10, entity.getIndex());
        stmt.bindLong(11, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(12, entity.getBan() ? 1L: 0L);

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(13, md5);
        }
        stmt.bindLong(14, entity.getMIsMovieSuit() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the string in column 0 at the given offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public OxygenSuitBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+13; with offset 0, a row with IS_INTERNAL 1 and BAN
        // 0 yields isInternal true and ban false. Nullable TEXT columns are null-checked, while
        // NOT NULL integers are read directly.
        OxygenSuitBean entity = new OxygenSuitBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // color
            cursor.getShort(offset + 2) != 0, // isInternal
            cursor.getShort(offset + 3) != 0, // isAvailable
            cursor.getInt(offset + 4), // downloadType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // connerIconUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // configUrl
            cursor.getInt(offset + 8), // downloadState
            cursor.getInt(offset + 9), // index
            cursor.getShort(offset + 10) != 0, // visible
            cursor.getShort(offset + 11) != 0, // ban
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // md5
            cursor.getShort(offset + 13) != 0 // mIsMovieSuit
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OxygenSuitBean entity, int offset) {
        // Overwrites every field of an existing entity from the row, with the same column-to-field
        // mapping as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setColor(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsInternal(cursor.getShort(offset + 2) != 0);
        entity.setIsAvailable(cursor.getShort(offset + 3) != 0);
        entity.setDownloadType(cursor.getInt(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConnerIconUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConfigUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDownloadState(cursor.getInt(offset + 8));
        entity.setIndex(cursor.getInt(offset + 9));
        entity.setVisible(cursor.getShort(offset + 10) != 0);
        entity.setBan(cursor.getShort(offset + 11) != 0);
        entity.setMd5(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMIsMovieSuit(cursor.getShort(offset + 13) != 0);
     }

    @Override
    protected final String updateKeyAfterInsert(OxygenSuitBean entity, long rowId) {
        // The key is the entity's own id, so rowId goes unused and an insert leaves the id as it
        // was.
        return entity.getId();
    }

    @Override
    public String getKey(OxygenSuitBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OxygenSuitBean entity) {
        // An entity counts as keyed once its id is non-null, whatever the string holds.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(OxygenSuitBean entity) {
        // After the base hook, the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
}

/*
 * Maps BlurBean objects to rows of one SQLite table for greenDAO, keyed by the ID string in the
 * first column. The twelve columns follow one order in the Properties ordinals, the createTable
 * statement, the 1-based parameters of both bindValues overloads and the offset-relative reads of
 * both readEntity methods, so a column change must be made in every one of them. greenDAO's base
 * class calls these hooks to write, load and identify entities.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.BlurBean;

/**
 * DAO for table "BLUR_BEAN": greenDAO's AbstractDao over the BlurBean entity.
 */
public class BlurBeanDao extends AbstractDao<BlurBean, String> {

    public static final String TABLENAME = "BLUR_BEAN";

    /**
     * Properties of entity BlurBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property and its getter are named ID in capitals, so the accessors are getID and
         * setID; ordinal 0 is the key.
         */
        public final static Property ID = new Property(0, String.class, "ID", true, "ID");
        /**
         * Ordinal n is bound as parameter n+1 and read from column offset+n; for example Md5 at
         * ordinal 9 is parameter 10 and column offset+9.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property ModelUrl = new Property(3, String.class, "modelUrl", false, "MODEL_URL");
        public final static Property IsInternal = new Property(4, boolean.class, "isInternal", false, "IS_INTERNAL");
        public final static Property IsAutoDownload = new Property(5, boolean.class, "isAutoDownload", false, "IS_AUTO_DOWNLOAD");
        public final static Property IsAvailable = new Property(6, boolean.class, "isAvailable", false, "IS_AVAILABLE");
        public final static Property DownloadState = new Property(7, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Index = new Property(8, int.class, "index", false, "INDEX");
        public final static Property Md5 = new Property(9, String.class, "md5", false, "MD5");
        public final static Property Visible = new Property(10, boolean.class, "visible", false, "VISIBLE");
        public final static Property Ban = new Property(11, boolean.class, "ban", false, "BAN");
    }

    public BlurBeanDao(DaoConfig config) {
        super(config);
    }

    public BlurBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Quoting every name lets the SQL keyword INDEX serve as a column name; only the boolean
        // and int columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BLUR_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY," + // 0: ID
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"MODEL_URL\" TEXT," + // 3: modelUrl
                "\"IS_INTERNAL\" INTEGER NOT NULL," + // 4: isInternal
                "\"IS_AUTO_DOWNLOAD\" INTEGER NOT NULL," + // 5: isAutoDownload
                "\"IS_AVAILABLE\" INTEGER NOT NULL," + // 6: isAvailable
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL," + // 7: downloadState
                "\"INDEX\" INTEGER NOT NULL," + // 8: index
                "\"MD5\" TEXT," + // 9: md5
                "\"VISIBLE\" INTEGER NOT NULL," + // 10: visible
                "\"BAN\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLUR_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlurBean entity) {
        // Clearing first makes each skipped null string bind as NULL rather than keep the value
        // bound for the previous entity.
        stmt.clearBindings();

        // A null ID leaves parameter 1 NULL; hasKey then reports the entity as having no key.
        String iD = entity.getID();
        if (iD != null) {
            stmt.bindString(1, iD);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String modelUrl = entity.getModelUrl();
        if (modelUrl != null) {
            stmt.bindString(4, modelUrl);
        }
        // Booleans bind as 1 or 0, and the two int fields downloadState and index bind as longs.
        stmt.bindLong(5, entity.getIsInternal() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsAutoDownload() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsAvailable() ? 1L: 0L);
        stmt.bindLong(8, entity.getDownloadState());
        stmt.bindLong(9, entity.getIndex());

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(10, md5);
        }
        // visible and ban come after md5 here, matching their ordinals 10 and 11.
        stmt.bindLong(11, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(12, entity.getBan() ? 1L: 0L);
    }

    /**
     * Same bindings for Android's SQLiteStatement; keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlurBean entity) {
        stmt.clearBindings();

        String iD = entity.getID();
        if (iD != null) {
            stmt.bindString(1, iD);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String modelUrl = entity.getModelUrl();
        if (modelUrl != null) {
            stmt.bindString(4, modelUrl);
        }
        stmt.bindLong(5, entity.getIsInternal() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsAutoDownload() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsAvailable() ? 1L: 0L);
        stmt.bindLong(8, entity.getDownloadState());
        stmt.bindLong(9, entity.getIndex());

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(10, md5);
        }
        stmt.bindLong(11, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(12, entity.getBan() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // With offset 5, for a cursor whose BlurBean columns start at column 5, the key is read
        // from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BlurBean readEntity(Cursor cursor, int offset) {
        // Reads twelve columns from offset in Properties order; NULL text becomes null, and a
        // boolean reads true for any nonzero value, so 2 in IS_INTERNAL gives true.
        BlurBean entity = new BlurBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modelUrl
            cursor.getShort(offset + 4) != 0, // isInternal
            cursor.getShort(offset + 5) != 0, // isAutoDownload
            cursor.getShort(offset + 6) != 0, // isAvailable
            cursor.getInt(offset + 7), // downloadState
            cursor.getInt(offset + 8), // index
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // md5
            cursor.getShort(offset + 10) != 0, // visible
            cursor.getShort(offset + 11) != 0 // ban
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlurBean entity, int offset) {
        // Refills an existing entity through its setters with the same mapping as the
        // constructor-based read.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModelUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsInternal(cursor.getShort(offset + 4) != 0);
        entity.setIsAutoDownload(cursor.getShort(offset + 5) != 0);
        entity.setIsAvailable(cursor.getShort(offset + 6) != 0);
        entity.setDownloadState(cursor.getInt(offset + 7));
        entity.setIndex(cursor.getInt(offset + 8));
        entity.setMd5(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVisible(cursor.getShort(offset + 10) != 0);
        entity.setBan(cursor.getShort(offset + 11) != 0);
     }

    @Override
    protected final String updateKeyAfterInsert(BlurBean entity, long rowId) {
        // The key is the ID string, not the SQLite row id, so rowId is ignored and the entity's
        // own ID is returned.
        return entity.getID();
    }

    @Override
    public String getKey(BlurBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlurBean entity) {
        // Expects a non-null entity; a null ID means the entity has no key.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

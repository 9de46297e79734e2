/*
 * Maps AtmospherePackageBean objects to rows of one SQLite table for greenDAO, keyed by the type
 * string. The Properties ordinals, the createTable column order, the 1-based parameters of both
 * bindValues overloads and the offset-relative reads of both readEntity methods follow one order,
 * so a column change must be made in each of them.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.AtmospherePackageBean;

/**
 * DAO for table "ATMOSPHERE_PACKAGE_BEAN": greenDAO's AbstractDao over the AtmospherePackageBean entity.
 */
public class AtmospherePackageBeanDao extends AbstractDao<AtmospherePackageBean, String> {

    public static final String TABLENAME = "ATMOSPHERE_PACKAGE_BEAN";

    /**
     * Properties of entity AtmospherePackageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; each ordinal n is bound as parameter n+1 and read from
         * column offset+n.
         */
        public final static Property Type = new Property(0, String.class, "type", true, "TYPE");
        public final static Property Index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property IsAvailable = new Property(2, boolean.class, "isAvailable", false, "IS_AVAILABLE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public AtmospherePackageBeanDao(DaoConfig config) {
        super(config);
    }

    public AtmospherePackageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted so that INDEX, an SQL keyword, can be a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"ATMOSPHERE_PACKAGE_BEAN\" (" + //
                "\"TYPE\" TEXT PRIMARY KEY," + // 0: type
                "\"INDEX\" INTEGER NOT NULL," + // 1: index
                "\"IS_AVAILABLE\" INTEGER NOT NULL," + // 2: isAvailable
                "\"NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATMOSPHERE_PACKAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AtmospherePackageBean entity) {
        // The statement may be reused across entities, so clearing first makes a skipped null
        // field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }
        stmt.bindLong(2, entity.getIndex());
        // Booleans are stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(3, entity.getIsAvailable() ? 1L: 0L);

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    /**
     * Same bindings for Android's SQLiteStatement; the two overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AtmospherePackageBean entity) {
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }
        stmt.bindLong(2, entity.getIndex());
        stmt.bindLong(3, entity.getIsAvailable() ? 1L: 0L);

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0; with offset 3, for a cursor whose entity columns start at 3,
        // TYPE is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AtmospherePackageBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from four columns starting at offset; a NULL type or name becomes
        // null, and any nonzero IS_AVAILABLE value reads as true.
        AtmospherePackageBean entity = new AtmospherePackageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // type
            cursor.getInt(offset + 1), // index
            cursor.getShort(offset + 2) != 0, // isAvailable
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AtmospherePackageBean entity, int offset) {
        // Same mapping as the constructor-based read, written into an existing entity through its
        // setters.
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setIsAvailable(cursor.getShort(offset + 2) != 0);
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final String updateKeyAfterInsert(AtmospherePackageBean entity, long rowId) {
        // The key is the type string, not the SQLite row id, so rowId is ignored and the entity's
        // own type is returned.
        return entity.getType();
    }

    @Override
    public String getKey(AtmospherePackageBean entity) {
        if(entity != null) {
            return entity.getType();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AtmospherePackageBean entity) {
        // Expects a non-null entity; false when type is null, since the row would then have no
        // key.
        return entity.getType() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

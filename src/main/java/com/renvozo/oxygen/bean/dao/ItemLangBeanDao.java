/*
 * Maps ItemLangBean rows, each a name for one language key and material id, to a three-column
 * table that has no primary key. With the Void key type, readKey, getKey and updateKeyAfterInsert
 * return null and hasKey returns false, so the DAO has no key to look rows up by. bindValues
 * writes the fields to statement positions 1 to 3 in column order, and the two readEntity methods
 * read them back from a cursor. Two lazily built queries list the rows for one material id, one
 * for each suit entity type.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.renvozo.oxygen.bean.ItemLangBean;

/**
 * DAO for table "ITEM_LANG_BEAN": greenDAO's AbstractDao over the ItemLangBean entity.
 */
public class ItemLangBeanDao extends AbstractDao<ItemLangBean, Void> {

    public static final String TABLENAME = "ITEM_LANG_BEAN";

    /**
     * Properties of entity ItemLangBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the table's column order, which bindValues and readEntity depend
         * on.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property Lang_key = new Property(1, String.class, "lang_key", false, "LANG_KEY");
        public final static Property MaterialId = new Property(2, String.class, "materialId", false, "MATERIAL_ID");
    }

    /**
     * Each is built on first use by its matching _query method and then reused, guarded by this
     * DAO's monitor.
     */
    private Query<ItemLangBean> oxygenSuitBean_Lang_dataQuery;
    private Query<ItemLangBean> atmosphereSuitItemBean_Lang_dataQuery;

    public ItemLangBeanDao(DaoConfig config) {
        super(config);
    }

    public ItemLangBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, both the table and the unique index get IF NOT EXISTS.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_LANG_BEAN\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"LANG_KEY\" TEXT," + // 1: lang_key
                "\"MATERIAL_ID\" TEXT);");
        // One name per language and material, so insertOrReplace updates a row instead of adding one.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ITEM_LANG_BEAN_MATERIAL_ID_LANG_KEY ON \"ITEM_LANG_BEAN\"" +
                " (\"MATERIAL_ID\" ASC,\"LANG_KEY\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_LANG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemLangBean entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // is then left unbound and stored as NULL instead of keeping the previous row's value.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        String lang_key = entity.getLang_key();
        if (lang_key != null) {
            stmt.bindString(2, lang_key);
        }

        String materialId = entity.getMaterialId();
        if (materialId != null) {
            stmt.bindString(3, materialId);
        }
    }

    /**
     * Same binding as above, for the platform's own statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemLangBean entity) {
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        String lang_key = entity.getLang_key();
        if (lang_key != null) {
            stmt.bindString(2, lang_key);
        }

        String materialId = entity.getMaterialId();
        if (materialId != null) {
            stmt.bindString(3, materialId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public ItemLangBean readEntity(Cursor cursor, int offset) {
        // Columns start at offset in table order, but the constructor gets them as lang_key
        // (offset+1), name (offset+0), materialId (offset+2); with offset 0, a row ("Red", "en",
        // "m1") reaches the constructor as "en", "Red", "m1".
        ItemLangBean entity = new ItemLangBean( //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lang_key
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // materialId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ItemLangBean entity, int offset) {
        // Refills an existing entity through setters, so each column goes to the field named for
        // it; a NULL column sets that field to null.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLang_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMaterialId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Void updateKeyAfterInsert(ItemLangBean entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(ItemLangBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(ItemLangBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "lang_data" to-many relationship of OxygenSuitBean. */
    public List<ItemLangBean> _queryOxygenSuitBean_Lang_data(String materialId) {
        // The query is built once under the lock, so concurrent first calls cannot build two;
        // eq(null) only reserves the parameter slot that setParameter fills below.
        synchronized (this) {
            if (oxygenSuitBean_Lang_dataQuery == null) {
                QueryBuilder<ItemLangBean> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MaterialId.eq(null));
                oxygenSuitBean_Lang_dataQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter here does not race with other threads.
        Query<ItemLangBean> query = oxygenSuitBean_Lang_dataQuery.forCurrentThread();
        query.setParameter(0, materialId);
        // Lists every row whose MATERIAL_ID equals the argument, with no ordering clause; an empty
        // list when none match.
        return query.list();
    }

    /** Internal query to resolve the "lang_data" to-many relationship of AtmosphereSuitItemBean. */
    public List<ItemLangBean> _queryAtmosphereSuitItemBean_Lang_data(String materialId) {
        // Same locked, lazy build as above, on its own cached field, so the two relations never
        // share a Query instance.
        synchronized (this) {
            if (atmosphereSuitItemBean_Lang_dataQuery == null) {
                QueryBuilder<ItemLangBean> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MaterialId.eq(null));
                atmosphereSuitItemBean_Lang_dataQuery = queryBuilder.build();
            }
        }
        Query<ItemLangBean> query = atmosphereSuitItemBean_Lang_dataQuery.forCurrentThread();
        query.setParameter(0, materialId);
        return query.list();
    }
}

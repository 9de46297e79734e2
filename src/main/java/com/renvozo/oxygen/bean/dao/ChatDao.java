/*
 * Maps Chat objects to rows of one SQLite table for greenDAO, keyed by a Float id stored in a REAL
 * column. Every field uses a wrapper type, so each is bound only when non-null and read back as
 * null from a NULL column; chatFail is thus true, false or unset. The Properties ordinals,
 * createTable, both bindValues overloads and both readEntity methods share one column order.
 */
package com.renvozo.oxygen.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.renvozo.oxygen.bean.Chat;

/**
 * DAO for table "CHAT": greenDAO's AbstractDao over the Chat entity.
 */
public class ChatDao extends AbstractDao<Chat, Float> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is bound as parameter n+1 and read from column offset+n; Role at ordinal 3 is
         * parameter 4 and column offset+3.
         */
        public final static Property Id = new Property(0, Float.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Role = new Property(3, Integer.class, "role", false, "ROLE");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property ChatFail = new Property(5, Boolean.class, "chatFail", false, "CHAT_FAIL");
    }

    public ChatDao(DaoConfig config) {
        super(config);
    }

    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, matching the nullable wrapper fields; ID is REAL because the key
        // is a Float.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" + //
                "\"ID\" REAL PRIMARY KEY," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"CONTENT\" TEXT," + // 2: content
                "\"ROLE\" INTEGER," + // 3: role
                "\"TIME\" TEXT," + // 4: time
                "\"CHAT_FAIL\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        // Clearing first makes each skipped null field bind as NULL rather than keep the previous
        // entity's value.
        stmt.clearBindings();

        Float id = entity.getId();
        if (id != null) {
            // The float is widened to double for binding; reading it back with getFloat narrows it
            // again and gives the same float, e.g. 0.1f.
            stmt.bindDouble(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Integer role = entity.getRole();
        if (role != null) {
            // role is unboxed from Integer to long; a null role is left unbound and stays NULL.
            stmt.bindLong(4, role);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            // chatFail becomes 1 or 0; null stays NULL, so all three states survive a round trip.
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
    }

    /**
     * Same bindings for Android's SQLiteStatement; keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        stmt.clearBindings();

        Float id = entity.getId();
        if (id != null) {
            stmt.bindDouble(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(4, role);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
    }

    @Override
    public Float readKey(Cursor cursor, int offset) {
        // The key is column offset+0, read as a float; a NULL key column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0);
    }

    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before reading, so wrapper fields come back null instead
        // of 0 or false; a nonzero CHAT_FAIL reads as true.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // chatFail
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Refills an existing entity through its setters with the same mapping and NULL handling
        // as the constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChatFail(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }

    @Override
    protected final Float updateKeyAfterInsert(Chat entity, long rowId) {
        // The id is not the SQLite row id, so rowId is ignored and the entity's own id is
        // returned, null if none was set.
        return entity.getId();
    }

    @Override
    public Float getKey(Chat entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chat entity) {
        // Expects a non-null entity; a null id means the entity has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

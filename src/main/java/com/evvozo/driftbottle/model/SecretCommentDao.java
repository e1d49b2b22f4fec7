/*
 * Maps SecretComment entities to the SECRET_COMMENT SQLite table through greenDAO's AbstractDao,
 * with the String reId as the primary key. Properties gives each column an ordinal. createTable
 * lays the columns out in that order, bindValues writes them at ordinal plus one, and readEntity
 * reads them at offset plus ordinal, so all four must change together. createTable must run before
 * any read or write, and dropTable removes the table with all its rows.
 */
package com.evvozo.driftbottle.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SECRET_COMMENT" (entity SecretComment, key reId): the comments of secrets, kept
 * by DaoSecretComment.
 */
public class SecretCommentDao extends AbstractDao<SecretComment, String> {

    /**
     * The SQL in createTable and dropTable writes this name out again in quotes, so a rename has
     * to change all three places.
     */
    public static final String TABLENAME = "SECRET_COMMENT";

    /**
     * Properties of entity SecretComment, in column order.
     */
    public static class Properties {
        /**
         * ReId is the only property marked as primary key (true), matching RE_ID TEXT PRIMARY KEY
         * NOT NULL in createTable.
         */
        public final static Property ReId = new Property(0, String.class, "reId", true, "RE_ID");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "PARENT_ID");
        public final static Property SecretId = new Property(2, String.class, "secretId", false, "SECRET_ID");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property ToUserId = new Property(4, String.class, "toUserId", false, "TO_USER_ID");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property SortCode = new Property(7, Integer.class, "sortCode", false, "SORT_CODE");
    }

    public SecretCommentDao(DaoConfig config) {
        super(config);
    }

    public SecretCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a call on a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SECRET_COMMENT\" (" +
                "\"RE_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"PARENT_ID\" TEXT," +
                "\"SECRET_ID\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"TO_USER_ID\" TEXT," +
                "\"CREATE_TIME\" INTEGER," +
                "\"DATA\" TEXT," +
                "\"SORT_CODE\" INTEGER);");
    }

    /** Drops the database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECRET_COMMENT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SecretComment entity) {
        // Clears earlier values first. bindString skips nulls, so without this a null field would
        // keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
        // SQLite binds from 1, so ordinal 0 (RE_ID) goes to index 1 and SORT_CODE, ordinal 7, goes
        // to index 8.
        bindString(stmt, 1, entity.getReId());
        bindString(stmt, 2, entity.getParentId());
        bindString(stmt, 3, entity.getSecretId());
        bindString(stmt, 4, entity.getUserId());
        bindString(stmt, 5, entity.getToUserId());
        stmt.bindLong(6, entity.getCreateTime());
        bindString(stmt, 7, entity.getData());
        stmt.bindLong(8, entity.getSortCode());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        // An index left unbound stores NULL, so a null String becomes a NULL column.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, at offset itself; a NULL there reads as a null
        // key.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected SecretComment readEntity(Cursor cursor, int offset) {
        SecretComment entity = new SecretComment();
        // Builds an empty entity and lets the three-argument readEntity fill it, so column reading
        // lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Null numbers read as 0: the entity holds them in primitives.
     */
    @Override
    protected void readEntity(Cursor cursor, SecretComment entity, int offset) {
        entity.setReId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSecretId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSortCode(cursor.getInt(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(SecretComment entity, long rowId) {
        // The key is the text reId that the entity already holds, not SQLite's rowId, so rowId is
        // not used.
        return entity.getReId();
    }

    @Override
    protected String getKey(SecretComment entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getReId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * greenDAO schema master at version 18, which registers SecretCommentDao as its one DAO class.
 * OpenHelper creates the tables on a fresh database, and DevOpenHelper brings an older database up
 * through a fall-through switch. A DaoMaster wraps an open database, and each session it creates
 * reads the DAO configs collected in daoConfigMap.
 */
package com.evvozo.driftbottle.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 18): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. Raising it makes Android call onUpgrade
     * with the stored old version, so each new step needs a matching case in DevOpenHelper.
     */
    public static final int SCHEMA_VERSION = 18;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the CREATE is skipped when the SecretComment table already
        // exists.
        SecretCommentDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SecretCommentDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Versions below 10 are rebuilt from scratch; later ones are migrated step by step. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            
            // The cases have no break, so every step from oldVersion onward runs in order. For
            // example, oldVersion 14 adds User.STATE, then LEVEL and VIP_STOP_TIME, then the two
            // Secret columns, then creates SecretComment.
            switch(oldVersion) {
	            case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					// After the rebuild, control still falls into case 10 and runs every ALTER
					// below it.
					dropAllTables(db, true);
					onCreate(db);
				case 10:
				case 11:
					String ADD_AGE_TO_User = "ALTER TABLE User ADD COLUMN AGE INTEGER";
					String ADD_JOB_TO_User = "ALTER TABLE User ADD COLUMN JOB TEXT";
					String ADD_HOBBY_TO_User = "ALTER TABLE User ADD COLUMN HOBBY TEXT";
					String ADD_CONSTELL_TO_User = "ALTER TABLE User ADD COLUMN CONSTELL TEXT";
					String ADD_BIRTHDAY_TO_User = "ALTER TABLE User ADD COLUMN BIRTHDAY TEXT";
					db.execSQL(ADD_AGE_TO_User);
					db.execSQL(ADD_JOB_TO_User);
					db.execSQL(ADD_HOBBY_TO_User);
					db.execSQL(ADD_CONSTELL_TO_User);
					db.execSQL(ADD_BIRTHDAY_TO_User);
				case 12:
					String ADD_ISVIP_TO_USER = "ALTER TABLE User ADD COLUMN IS_VIP INTEGER";
					String ADD_TEMPHEADIMG_TO_USER = "ALTER TABLE User ADD COLUMN TEMP_HEAD_IMG TEXT";
					db.execSQL(ADD_ISVIP_TO_USER);
					db.execSQL(ADD_TEMPHEADIMG_TO_USER);
				case 13:
					String ADD_ISVIP_TO_STRANGER = "ALTER TABLE STRANGER ADD COLUMN IS_VIP INTEGER default 0";
					// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
					// given, which is why default 1 is written here.
					String ADD_TEMPHEADIMG_TO_STRANGER = "ALTER TABLE STRANGER ADD COLUMN STATE INTEGER NOT NULL default 1";
					db.execSQL(ADD_ISVIP_TO_STRANGER);
					db.execSQL(ADD_TEMPHEADIMG_TO_STRANGER);
				case 14:
					db.execSQL("ALTER TABLE User ADD COLUMN STATE INTEGER");
				case 15:
					db.execSQL("ALTER TABLE User ADD COLUMN LEVEL INTEGER");
					db.execSQL("ALTER TABLE User ADD COLUMN VIP_STOP_TIME INTEGER");
				case 16:
					db.execSQL("ALTER TABLE Secret ADD COLUMN IS_SECRET TEXT");
					db.execSQL("ALTER TABLE Secret ADD COLUMN IS_SUPPORTED TEXT");
				case 17:
					// The step to 18 creates SecretComment. With true it is skipped if the table
					// already exists.
					SecretCommentDao.createTable(db, true);
            	// An oldVersion of 18 or more, or any value without a case, leaves the schema as
            	// it is.
            	default:
            		break;
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Puts the SecretComment DAO config into daoConfigMap, where DaoSession looks it up.
        registerDaoClass(SecretCommentDao.class);
    }
    
    public DaoSession newSession() {
        // The default Session scope caches the entities loaded within one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

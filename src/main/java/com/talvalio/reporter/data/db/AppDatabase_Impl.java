package com.talvalio.reporter.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import data.pendingupload.PendingUploadDao;
import data.pendingupload.PendingUploadOpenHelper;

/** AppDatabase as Room's annotation processor generates it, around PendingUploadOpenHelper. */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile PendingUploadDao _pendingUploadDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new PendingUploadOpenHelper(this),
                "9264bdd13e9b4faeae9fb2a9ff6e23e5", "9264bdd13e9b4faeae9fb2a9ff6e23e5");
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "pending_uploads");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `pending_uploads`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PendingUploadDao pendingUploadDao() {
        if (_pendingUploadDao != null) {
            return _pendingUploadDao;
        }
        synchronized (this) {
            if (_pendingUploadDao == null) {
                _pendingUploadDao = new PendingUploadDao(this);
            }
            return _pendingUploadDao;
        }
    }

    /** Public so that the open-helper delegate, in another package, can run it. */
    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
    }

    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> callbacksForDrop(AppDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> callbacksForCreate(AppDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> callbacksForOpen(AppDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    public static void setDatabase(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }
}

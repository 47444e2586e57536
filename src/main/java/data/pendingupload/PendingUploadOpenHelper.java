/*
 * Defines schema version 1 of the database: one pending_uploads table plus the library's master
 * table. Room calls createAllTables on a new file and then onCreate, calls dropAllTables on a
 * destructive migration, runs onPreMigrate and onPostMigrate around migrations, and calls onOpen
 * and onValidateSchema on every open. Create, drop and open each pass the event on to the
 * callbacks registered with the database wrapper that this helper was built with. Validation
 * compares a hand-written column map with the table that is actually in the file.
 */
package data.pendingupload;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.talvalio.reporter.data.db.AppDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import androidx.room.util.DBUtil;

import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class PendingUploadOpenHelper extends RoomOpenHelper.Delegate
{
    public final AppDatabase_Impl database;

    public PendingUploadOpenHelper(AppDatabase_Impl database)
    {
        // 1 is the schema version that Room compares with the version stored in the file to decide
        // whether to migrate.
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db)
    {
        // The column names, types and NOT NULL flags here must match the expected map in
        // onValidateSchema, or the next open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_uploads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filePath` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `phoneNumber` TEXT NOT NULL, `description` TEXT NOT NULL, `disasterType` TEXT NOT NULL, `status` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `serverReportId` INTEGER, `serverConfirmed` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        // room_master_table keeps the schema identity hash in the row with id 42, which Room reads
        // on open to detect a schema that differs from the compiled one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9264bdd13e9b4faeae9fb2a9ff6e23e5')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db)
    {
        // Dropping the table loses every pending upload that has not been sent yet.
        db.execSQL("DROP TABLE IF EXISTS `pending_uploads`");
        // A null list means there are no callbacks to notify; otherwise each callback runs after
        // the table is gone.
        List<RoomDatabase.Callback> list = AppDatabase_Impl.callbacksForDrop(this.database);
        if (list != null)
        {
            for (RoomDatabase.Callback callback : list)
            {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db)
    {
        // Runs only after createAllTables has built the tables, so the callbacks see the full
        // schema.
        List<RoomDatabase.Callback> list = AppDatabase_Impl.callbacksForCreate(this.database);
        if (list != null)
        {
            for (RoomDatabase.Callback callback : list)
            {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db)
    {
        // The connection is stored in the wrapper before invalidation tracking starts and before
        // any open callback runs.
        AppDatabase_Impl.setDatabase(this.database, db);
        this.database.internalInitInvalidationTracker(db);
        List<RoomDatabase.Callback> list = AppDatabase_Impl.callbacksForOpen(this.database);
        if (list != null)
        {
            for (RoomDatabase.Callback callback : list)
            {
                callback.onOpen(db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db)
    {
        // Removes FTS sync triggers before a migration; this schema creates no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {}

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
    {
        HashMap<String, Column> columns = new HashMap<>(12);
        // The arguments are name, type, notNull, primary key position, default value and
        // created-from; only id has primary key position 1, and the others have 0.
        columns.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        columns.put("filePath", new Column("filePath", "TEXT", true, 0, null, 1));
        columns.put("latitude", new Column("latitude", "REAL", true, 0, null, 1));
        columns.put("longitude", new Column("longitude", "REAL", true, 0, null, 1));
        columns.put("phoneNumber", new Column("phoneNumber", "TEXT", true, 0, null, 1));
        columns.put("description", new Column("description", "TEXT", true, 0, null, 1));
        columns.put("disasterType", new Column("disasterType", "TEXT", true, 0, null, 1));
        columns.put("status", new Column("status", "TEXT", true, 0, null, 1));
        columns.put("retryCount", new Column("retryCount", "INTEGER", true, 0, null, 1));
        // This is the only column with notNull false, matching its nullable INTEGER in
        // createAllTables.
        columns.put("serverReportId", new Column("serverReportId", "INTEGER", false, 0, null, 1));
        columns.put("serverConfirmed", new Column("serverConfirmed", "INTEGER", true, 0, null, 1));
        columns.put("createdAt", new Column("createdAt", "INTEGER", true, 0, null, 1));

        // Empty sets, because the table declares no foreign keys and no indices; any index added
        // in SQL must be added here too.
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        TableInfo expected = new TableInfo("pending_uploads", columns, foreignKeys, indices);
        // Reads the real columns, keys and indices of the table from the open file.
        TableInfo existing = TableInfo.read(db, "pending_uploads");
        if (!expected.equals(existing))
        {
            // The failure message shows both table shapes, so a mismatch can be located from the
            // log.
            return new RoomOpenHelper.ValidationResult(
                    false,
                    "pending_uploads(com.talvalio.reporter.data.model.PendingUpload).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}

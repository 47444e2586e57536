/*
 * Writes every column of a PendingUpload back to its existing row, matched by id. The dao holds
 * one instance as updateAdapter, and SavePendingUploadCallable calls it inside a transaction.
 */
package data.pendingupload;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.talvalio.reporter.data.model.PendingUpload;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class PendingUploadUpdateAdapter extends EntityDeletionOrUpdateAdapter<PendingUpload>
{
    public PendingUploadUpdateAdapter(RoomDatabase database)
    {
        super(database);
    }
    @Override
    public String createQuery()
    {
        // With OR ABORT, a constraint violation undoes this statement and throws instead of
        // skipping or replacing. An id that matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `pending_uploads` SET `id` = ?,`filePath` = ?,`latitude` = ?,`longitude` = ?,`phoneNumber` = ?,`description` = ?,`disasterType` = ?,`status` = ?,`retryCount` = ?,`serverReportId` = ?,`serverConfirmed` = ?,`createdAt` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, PendingUpload entity) {
        // Parameter 1 sets id to the same value that is bound as parameter 13 for the WHERE
        // clause, so the key never changes.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getFilePath());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindString(5, entity.getPhoneNumber());
        stmt.bindString(6, entity.getDescription());
        stmt.bindString(7, entity.getDisasterType());
        stmt.bindString(8, entity.getStatus());
        stmt.bindLong(9, entity.getRetryCount());
        // A null serverReportId is written as SQL NULL, which clears any report id that was stored
        // before.
        if (entity.getServerReportId() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindLong(10, entity.getServerReportId());
        }
        stmt.bindLong(11, entity.getServerConfirmed() ? 1 : 0);
        stmt.bindLong(12, entity.getCreatedAt());
        // The thirteenth placeholder is the WHERE id, which picks the row to overwrite.
        stmt.bindLong(13, entity.getId());
    }
}

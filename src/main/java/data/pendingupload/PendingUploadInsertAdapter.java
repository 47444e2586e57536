/*
 * Inserts PendingUpload rows into pending_uploads, binding all twelve columns in table order. An
 * upload with id 0 gets a new id, and an upload with an existing id replaces that row.
 */
package data.pendingupload;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import com.talvalio.reporter.data.model.PendingUpload;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class PendingUploadInsertAdapter extends EntityInsertionAdapter<PendingUpload>
{
    public PendingUploadInsertAdapter(RoomDatabase database)
    {
        super(database);
    }
    @Override
    public String createQuery()
    {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero id that already exists is overwritten by OR REPLACE: for example, id 5 replaces
        // row 5 in full.
        return "INSERT OR REPLACE INTO `pending_uploads` (`id`,`filePath`,`latitude`,`longitude`,`phoneNumber`,`description`,`disasterType`,`status`,`retryCount`,`serverReportId`,`serverConfirmed`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, PendingUpload upload) {
        // Parameter indexes 1 to 12 must follow the column list in createQuery exactly.
        stmt.bindLong(1, upload.getId());
        stmt.bindString(2, upload.getFilePath());
        stmt.bindDouble(3, upload.getLatitude());
        stmt.bindDouble(4, upload.getLongitude());
        stmt.bindString(5, upload.getPhoneNumber());
        stmt.bindString(6, upload.getDescription());
        stmt.bindString(7, upload.getDisasterType());
        stmt.bindString(8, upload.getStatus());
        stmt.bindLong(9, upload.getRetryCount());
        // serverReportId is the only nullable column, so a null value is bound as SQL NULL rather
        // than being unboxed.
        if (upload.getServerReportId() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindLong(10, upload.getServerReportId());
        }
        // The boolean is stored as 1 or 0 in the INTEGER column.
        stmt.bindLong(11, upload.getServerConfirmed() ? 1 : 0);
        stmt.bindLong(12, upload.getCreatedAt());
    }
}

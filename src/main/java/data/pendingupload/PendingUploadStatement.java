/*
 * Supplies the SQL for one of five shared write statements on pending_uploads, picked by kind.
 * SharedSQLiteStatement compiles the SQL once and hands the statement out through acquire and
 * release.
 */
package data.pendingupload;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PendingUploadStatement extends SharedSQLiteStatement
{
    public final int kind;

    public PendingUploadStatement(RoomDatabase roomDatabase, int kind)
    {
        super(roomDatabase);
        this.kind = kind;
    }
    @Override
    public String createQuery()
    {
        switch (kind)
        {
            case 0:
                return "UPDATE pending_uploads SET status = ? WHERE id = ?";
            case 1:
                // This takes four placeholders in order: status, serverReportId, serverConfirmed
                // and id.
                return "UPDATE pending_uploads SET status = ?, serverReportId = ?, serverConfirmed = ? WHERE id = ?";
            case 2:
                // This takes only the id, because the status is fixed to FAILED in the SQL.
                return "UPDATE pending_uploads SET retryCount = retryCount + 1, status = 'FAILED' WHERE id = ?";
            case 3:
                return "DELETE FROM pending_uploads WHERE id = ?";
            default:
                // Kind 4 and any other value take no parameters and remove every row whose
                // serverConfirmed is 1.
                return "DELETE FROM pending_uploads WHERE serverConfirmed = 1";
        }
    }
}

/*
 * Marks one pending upload as uploaded. It fills the dao's four-placeholder update with the
 * literal status UPLOADED, the server's report id, the confirmation flag and the row id, then
 * commits it in a transaction and returns Unit.
 */
package data.pendingupload;

import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class MarkUploadedCallable implements Callable<Unit>
{
    public final int id;
    public final boolean serverConfirmed;
    public final int serverReportId;
    public final PendingUploadDao dao;

    public MarkUploadedCallable(PendingUploadDao dao, int serverReportId, boolean serverConfirmed, int id)
    {
        this.dao = dao;
        this.serverReportId = serverReportId;
        this.serverConfirmed = serverConfirmed;
        this.id = id;
    }

    @Override
    public Unit call()
    {
        SupportSQLiteStatement stmt = this.dao.markUploadedStatement.acquire();
        stmt.bindString(1, "UPLOADED");
        // The bind order follows the kind 1 SQL: status, serverReportId, serverConfirmed, then the
        // id in the WHERE clause.
        stmt.bindLong(2, this.serverReportId);
        // The flag is stored as 1 or 0, and the reads in PendingUploadQuery turn any nonzero value
        // back into true.
        stmt.bindLong(3, this.serverConfirmed ? 1 : 0);
        stmt.bindLong(4, this.id);
        try
        {
            this.dao.database.beginTransaction();
            try
            {
                stmt.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            }
            finally
            {
                this.dao.database.endTransaction();
            }
        }
        finally
        {
            // This runs after the transaction has ended, even on failure, so the shared statement
            // is always returned.
            this.dao.markUploadedStatement.release(stmt);
        }
    }
}

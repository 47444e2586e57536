/*
 * Sets the status text of one pending upload by id, using the dao's shared status statement inside
 * a transaction, and returns Unit.
 */
package data.pendingupload;

import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UpdateStatusCallable implements Callable<Unit>
{
    public final int id;
    public final PendingUploadDao dao;
    public final String status;

    public UpdateStatusCallable(PendingUploadDao dao, String status, int id)
    {
        this.dao = dao;
        this.status = status;
        this.id = id;
    }

    @Override
    public Unit call()
    {
        SupportSQLiteStatement stmt = this.dao.updateStatusStatement.acquire();
        // Status comes first and id second, matching the placeholders of the kind 0 status SQL.
        stmt.bindString(1, this.status);
        stmt.bindLong(2, this.id);
        try
        {
            this.dao.database.beginTransaction();
            try
            {
                stmt.executeUpdateDelete();
                // If this line is not reached because the update throws, endTransaction rolls back
                // and the status stays as it was.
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
            // The statement goes back to the dao after the transaction ends, including on failure.
            this.dao.updateStatusStatement.release(stmt);
        }
    }
}

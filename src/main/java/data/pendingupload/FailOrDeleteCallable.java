/*
 * Runs one write against the pending_uploads table for a single row id, picked by kind. Kind 0
 * runs the dao's retry statement, which adds one to retryCount and sets status to FAILED; every
 * other kind runs the dao's delete-by-id statement. Each path takes the shared statement from the
 * dao, binds the id as its only parameter, runs it inside a transaction on the dao's database, and
 * returns Unit.
 */
package data.pendingupload;

import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class FailOrDeleteCallable implements Callable<Unit>
{
    public final int kind;
    public final int id;
    public final PendingUploadDao dao;

    public FailOrDeleteCallable(PendingUploadDao dao, int id, int kind)
    {
        this.kind = kind;
        this.dao = dao;
        this.id = id;
    }

    @Override
    public Unit call()
    {
        // Kind 0 counts a retry and marks the upload failed; any other kind deletes it.
        switch (kind)
        {
            case 0:
                SupportSQLiteStatement stmtFailOrDelete = this.dao.incrementRetryStatement.acquire();
                // The id fills the single placeholder of the retry SQL.
                stmtFailOrDelete.bindLong(1, this.id);
                try
                {
                    // Without setTransactionSuccessful, endTransaction rolls the update back, so
                    // an exception from the update leaves the row unchanged.
                    this.dao.database.beginTransaction();
                    try
                    {
                        // The affected-row count is ignored, so an id with no matching row changes
                        // nothing and still commits.
                        stmtFailOrDelete.executeUpdateDelete();
                        this.dao.database.setTransactionSuccessful();
                        // The return value is computed first, then the inner finally ends the
                        // transaction and the outer finally hands the statement back.
                        return Unit.INSTANCE;
                    }
                    finally
                    {
                        this.dao.database.endTransaction();
                    }
                }
                finally
                {
                    // Releasing lets the dao's shared statement be handed to the next caller, so
                    // this must run even when the update throws.
                    this.dao.incrementRetryStatement.release(stmtFailOrDelete);
                }
            default:
                SupportSQLiteStatement stmtDelete = this.dao.deleteStatement.acquire();
                stmtDelete.bindLong(1, this.id);
                try
                {
                    this.dao.database.beginTransaction();
                    try
                    {
                        // Deletes at most one row, because id is the table's primary key.
                        stmtDelete.executeUpdateDelete();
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
                    this.dao.deleteStatement.release(stmtDelete);
                }
        }
    }
}

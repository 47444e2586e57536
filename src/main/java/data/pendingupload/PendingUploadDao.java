/*
 * Holds the database and all of the prepared write helpers for the pending_uploads table, built
 * once in the constructor. The callables in this package reach the database and these helpers
 * through its public fields.
 */
package data.pendingupload;

import com.talvalio.reporter.data.db.AppDatabase_Impl;

public final class PendingUploadDao {
    public final AppDatabase_Impl database;
    public final PendingUploadInsertAdapter insertionAdapter;
    public final PendingUploadUpdateAdapter updateAdapter;
    public final PendingUploadStatement updateStatusStatement;
    public final PendingUploadStatement markUploadedStatement;
    public final PendingUploadStatement incrementRetryStatement;
    public final PendingUploadStatement deleteStatement;
    public final PendingUploadStatement deleteConfirmedStatement;

    public PendingUploadDao(AppDatabase_Impl database) {
        this.database = database;
        // Both adapters and all five statements are bound to the same database, so their
        // transactions share one connection.
        this.insertionAdapter = new PendingUploadInsertAdapter(database);
        this.updateAdapter = new PendingUploadUpdateAdapter(database);
        // The kind selects the SQL: 0 updates status, 1 marks uploaded, 2 counts a retry, 3
        // deletes by id, 4 deletes confirmed rows.
        this.updateStatusStatement = new PendingUploadStatement(database, 0);
        this.markUploadedStatement = new PendingUploadStatement(database, 1);
        this.incrementRetryStatement = new PendingUploadStatement(database, 2);
        this.deleteStatement = new PendingUploadStatement(database, 3);
        this.deleteConfirmedStatement = new PendingUploadStatement(database, 4);
    }
}

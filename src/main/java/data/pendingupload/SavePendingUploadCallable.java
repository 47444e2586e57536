/*
 * Writes one PendingUpload inside a transaction on the dao's database, using either the dao's
 * insert adapter or its update adapter. The transaction is ended in a finally block, so a failing
 * write is rolled back before the exception leaves call.
 */
package data.pendingupload;

import com.talvalio.reporter.data.model.PendingUpload;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SavePendingUploadCallable implements Callable {
    public final int kind;
    public final PendingUploadDao dao;
    public final PendingUpload upload;

    public SavePendingUploadCallable(PendingUploadDao dao, PendingUpload upload, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.upload = upload;
    }

    @Override
    public Object call() {
        // Kind 0 inserts the upload and returns its row id; any other kind updates it.
        switch (kind) {
            case 0: {
                this.dao.database.beginTransaction();
                Long rowId;
                try {
                    // Because the insert SQL turns an id of 0 into NULL, a new upload gets a fresh
                    // id, and that id is the value returned.
                    rowId = this.dao.insertionAdapter.insertAndReturnId(this.upload);
                    this.dao.database.setTransactionSuccessful();
                } finally {
                    this.dao.database.endTransaction();
                }
                // The id is returned only after endTransaction, so the caller never receives an id
                // from a write that was rolled back.
                return rowId;
            }
            default: {
                this.dao.database.beginTransaction();
                try {
                    // handle binds the upload and runs the UPDATE by id; an id with no row changes
                    // nothing and still commits.
                    this.dao.updateAdapter.handle(this.upload);
                    this.dao.database.setTransactionSuccessful();
                } finally {
                    this.dao.database.endTransaction();
                }
                return Unit.INSTANCE;
            }
        }
    }
}

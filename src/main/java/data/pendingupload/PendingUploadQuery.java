/*
 * Runs a Room read query against pending_uploads and maps each row into a PendingUpload, with kind
 * choosing both the shape of the result and when the query is released. Kind 0 returns a list and
 * releases its query only in finalize. Kind 1 returns a list, and any other kind returns the first
 * row or null; both release the query in the finally block of call, so each of those callables
 * serves one run. The caller builds and binds the RoomSQLiteQuery; this class only runs it, reads
 * its columns by name and closes the cursor.
 */
package data.pendingupload;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.talvalio.reporter.data.model.PendingUpload;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class PendingUploadQuery implements Callable
{
    /**
     * 0 means a list that is kept for reruns, 1 means a list read once, and any other value means
     * a single row read once.
     */
    public final int kind;

    public final PendingUploadDao dao;

    /**
     * The caller owns the SQL and its bound arguments; this class never binds anything.
     */
    public final RoomSQLiteQuery query;

    public PendingUploadQuery(PendingUploadDao dao, RoomSQLiteQuery query, int kind)
    {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public void finalize()
            throws Throwable
    {
        // Runs when the garbage collector finalizes this callable.
        switch (this.kind)
        {
            case 0:
                // Kind 0 keeps its query for repeated runs and releases it only here.
                this.query.release();
                return;
            default:
                // Kinds other than 0 have already released their query in call, so only the
                // default finalization is left.
                super.finalize();
        }
    }

    @Override
    public Object call()
    {
        switch (this.kind)
        {
            case 0:
                // The false flag asks DBUtil for the cursor as it is, without copying it into
                // memory first.
                Cursor query = DBUtil.query(this.dao.database, this.query, false);
                try
                {
                    // getColumnIndexOrThrow throws when a named column is missing from the result,
                    // so a query that selects fewer columns fails before any row is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "filePath");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "latitude");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "longitude");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "phoneNumber");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "description");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "disasterType");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "retryCount");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "serverReportId");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "serverConfirmed");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
                    // The list is sized to the row count in advance; an empty result gives an
                    // empty list, not null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext())
                    {
                        // Arguments follow the table's column order. Any nonzero serverConfirmed
                        // becomes true, and a NULL serverReportId stays null instead of reading as
                        // 0. For example, a row with serverConfirmed 1 and serverReportId NULL
                        // gives true and null.
                        arrayList.add(new PendingUpload(query.getInt(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getDouble(columnIndexOrThrow3),
                                query.getDouble(columnIndexOrThrow4), query.getString(columnIndexOrThrow5),
                                query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7),
                                query.getString(columnIndexOrThrow8), query.getInt(columnIndexOrThrow9),
                                query.isNull(columnIndexOrThrow10) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow10)),
                                query.getInt(columnIndexOrThrow11) != 0, query.getLong(columnIndexOrThrow12)));
                    }
                    return arrayList;
                }
                finally
                {
                    // Only the cursor is closed, so the query stays bound and can be run again.
                    query.close();
                }
            case 1:
                // This is the same mapping as kind 0, but this query belongs to a single run.
                Cursor query2 = DBUtil.query(this.dao.database, this.query, false);
                try
                {
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query2, "id");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query2, "filePath");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query2, "latitude");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query2, "longitude");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query2, "phoneNumber");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query2, "description");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query2, "disasterType");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query2, "status");
                    int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query2, "retryCount");
                    int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query2, "serverReportId");
                    int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query2, "serverConfirmed");
                    int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query2, "createdAt");
                    // The list is presized from the cursor, and an empty result gives an empty
                    // list.
                    ArrayList arrayList2 = new ArrayList(query2.getCount());
                    while (query2.moveToNext())
                    {
                        // The NULL check comes before getInt, because getInt on a NULL column
                        // returns 0 and that would look like a real report id.
                        arrayList2.add(new PendingUpload(query2.getInt(columnIndexOrThrow13), query2.getString(columnIndexOrThrow14), query2.getDouble(columnIndexOrThrow15),
                                query2.getDouble(columnIndexOrThrow16), query2.getString(columnIndexOrThrow17),
                                query2.getString(columnIndexOrThrow18), query2.getString(columnIndexOrThrow19),
                                query2.getString(columnIndexOrThrow20), query2.getInt(columnIndexOrThrow21),
                                query2.isNull(columnIndexOrThrow22) ? null : Integer.valueOf(query2.getInt(columnIndexOrThrow22)),
                                query2.getInt(columnIndexOrThrow23) != 0, query2.getLong(columnIndexOrThrow24)));
                    }
                    return arrayList2;
                }
                finally
                {
                    // The cursor is closed before the query is released, and both happen even when
                    // mapping throws.
                    query2.close();
                    // After release the RoomSQLiteQuery can go back to Room's shared pool, so this
                    // callable must not be called again.
                    this.query.release();
                }
            default:
                Cursor query3 = DBUtil.query(this.dao.database, this.query, false);
                try
                {
                    int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query3, "id");
                    int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query3, "filePath");
                    int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query3, "latitude");
                    int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query3, "longitude");
                    int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query3, "phoneNumber");
                    int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query3, "description");
                    int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query3, "disasterType");
                    int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query3, "status");
                    int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query3, "retryCount");
                    int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query3, "serverReportId");
                    int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query3, "serverConfirmed");
                    int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query3, "createdAt");
                    // This stays null when the query returns no rows, and null is what the caller
                    // then receives.
                    PendingUpload pendingUpload = null;
                    // Only the first row is mapped; any further rows are ignored.
                    if (query3.moveToFirst())
                    {
                        // This uses the same column mapping and NULL handling as the list kinds,
                        // applied to one row.
                        pendingUpload = new PendingUpload(query3.getInt(columnIndexOrThrow25), query3.getString(columnIndexOrThrow26), query3.getDouble(columnIndexOrThrow27), query3.getDouble(columnIndexOrThrow28), query3.getString(columnIndexOrThrow29), query3.getString(columnIndexOrThrow30), query3.getString(columnIndexOrThrow31), query3.getString(columnIndexOrThrow32), query3.getInt(columnIndexOrThrow33), query3.isNull(columnIndexOrThrow34) ? null : Integer.valueOf(query3.getInt(columnIndexOrThrow34)), query3.getInt(columnIndexOrThrow35) != 0, query3.getLong(columnIndexOrThrow36));
                    }
                    return pendingUpload;
                }
                finally
                {
                    query3.close();
                    // The query is released here as in kind 1, so this callable is also good for
                    // one call only.
                    this.query.release();
                }
        }
    }
}

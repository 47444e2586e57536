package util;

import android.database.Cursor;

import androidx.customview.widget.ViewDragHelper;
import androidx.room.util.CursorUtil;

/** Drag callback base of SwipeDismissCallback; also the cursor column lookup that the generated DAO code calls. */
public abstract class ViewDragCallback extends ViewDragHelper.Callback {
    public static int getColumnIndexOrThrow(Cursor c, String name) {
        return CursorUtil.getColumnIndexOrThrow(c, name);
    }
}

package compat;

import android.view.View;

import androidx.core.view.ViewCompat;

/** A view's resolved layout direction, View.LAYOUT_DIRECTION_LTR or View.LAYOUT_DIRECTION_RTL. */
public final class ViewLayoutDirection
{
    public static int getLayoutDirection(View view)
    {
        return ViewCompat.getLayoutDirection(view);
    }
}

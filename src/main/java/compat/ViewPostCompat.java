package compat;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Runs a runnable on the view's next animation frame. */
public final class ViewPostCompat
{
    public static void postOnAnimation(View view, Runnable runnable)
    {
        ViewCompat.postOnAnimation(view, runnable);
    }
}

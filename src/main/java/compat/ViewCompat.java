package compat;

import android.view.View;

import java.util.WeakHashMap;

/** The static map of views (held weakly) that SwipeDismissCallback touches when it reads a view's layout. */
public final class ViewCompat
{
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}

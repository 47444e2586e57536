// Stands in for Material's com.google.android.material.behavior.SwipeDismissBehavior (material 1.11.0),
// which keeps the members that ui.swipe.SwipeDismissCallback and settle.SettleRunnable read private.
// Its ViewDragHelper runs SwipeDismissCallback, so a drag on the view in a CoordinatorLayout swipes it.
package behavior;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior.OnDismissListener;

import ui.swipe.SwipeDismissCallback;

/**
 * Unlike Material's SwipeDismissBehavior, this stub does not override onLayoutChild, so laying out
 * the child adds no swipe-dismiss accessibility action.
 */
public class SwipeDismissBehavior<V extends View> extends CoordinatorLayout.Behavior<V>
{
    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    public ViewDragHelper viewDragHelper;
    public OnDismissListener listener;
    public int swipeDirection = SWIPE_DIRECTION_ANY;
    /**
     * These are bare fields with no setters. Material's setters clamp both alpha distances to
     * 0..1, but here any value can be stored.
     */
    public float alphaStartSwipeDistance = 0f;
    public float alphaEndSwipeDistance = 0.5f;

    /** True while the drag callback asks the parent not to intercept; the cancel that this causes is ignored. */
    public boolean requestingDisallowInterceptTouchEvent;

    private boolean interceptingEvents;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        boolean dispatchEventToHelper = interceptingEvents;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                interceptingEvents = parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
                dispatchEventToHelper = interceptingEvents;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptingEvents = false;
                break;
        }
        if (dispatchEventToHelper)
        {
            if (viewDragHelper == null)
            {
                viewDragHelper = ViewDragHelper.create(parent, new SwipeDismissCallback(this));
            }
            return !requestingDisallowInterceptTouchEvent && viewDragHelper.shouldInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        if (viewDragHelper == null)
        {
            return false;
        }
        if (!requestingDisallowInterceptTouchEvent || event.getActionMasked() != MotionEvent.ACTION_CANCEL)
        {
            viewDragHelper.processTouchEvent(event);
        }
        return true;
    }

    public boolean canSwipeDismissView(View view)
    {
        return true;
    }
}

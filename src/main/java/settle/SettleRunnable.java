package settle;

import android.view.View;

import androidx.core.view.ViewCompat;

import behavior.SwipeDismissBehavior;

/**
 * Moves a released swipe-to-dismiss view one step on each animation frame until it rests, then
 * tells the behavior's listener if the release decided to dismiss it.
 */
public final class SettleRunnable implements Runnable
{
    private final SwipeDismissBehavior behavior;
    private final View view;
    private final boolean dismiss;


    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss)
    {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }


    @Override
    public void run()
    {
        if (behavior.viewDragHelper.continueSettling(true))
        {
            ViewCompat.postOnAnimation(view, this);
        }
        else if (dismiss && behavior.listener != null)
        {
            behavior.listener.onDismiss(view);
        }
    }
}

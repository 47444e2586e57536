/*
 * Drives a horizontal swipe-to-dismiss gesture for a SwipeDismissBehavior through ViewDragHelper.
 * Capture records the pointer and the view's starting left edge, and every later clamp, fade and
 * target is measured from that edge. Dragging is limited to one view width on the allowed side or
 * sides and never moves vertically, and each move fades the view by the distance covered. On
 * release, the fling direction or the drag distance decides whether the view settles one width
 * away or back to where it started; then a SettleRunnable carries the settle on, or the behavior's
 * listener is told of the dismissal at once.
 */
package ui.swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import behavior.SwipeDismissBehavior;

import settle.SettleRunnable;

public final class SwipeDismissCallback extends ViewDragHelper.Callback
{
    public final SwipeDismissBehavior behavior;

    /**
     * This is set in onViewCaptured, and all positions here are relative to it.
     */
    public int originalLeft;

    /**
     * INVALID_POINTER means no pointer owns the drag, so any pointer may capture the view.
     */
    public int activePointerId;


    public SwipeDismissCallback(SwipeDismissBehavior behavior)
    {
        this.behavior = behavior;
        activePointerId = ViewDragHelper.INVALID_POINTER;
    }


    @Override
    public void onViewReleased(View child, float xVelocity, float yVelocity)
    {
        // Clearing the pointer lets any pointer capture the view on the next gesture.
        activePointerId = ViewDragHelper.INVALID_POINTER;

        int w = child.getWidth();
        int finalLeft = originalLeft;
        boolean shouldDismiss = false;

        // Any nonzero horizontal velocity counts as a fling, so even a slow release takes the
        // direction branch rather than the distance check.
        if (xVelocity != 0f)
        {
            boolean isRtl = ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
            int dir = behavior.swipeDirection;

            // A fling only dismisses when it points in a direction the behavior allows.
            if (dir == SwipeDismissBehavior.SWIPE_DIRECTION_ANY)
            {
                shouldDismiss = true;
            }
            else if (dir == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END)
            {
                // In RTL the start edge is on the right, so start-to-end means moving left: for
                // example, a velocity of -800 dismisses in RTL but not in LTR.
                shouldDismiss = isRtl ? xVelocity < 0f : xVelocity > 0f;
            }
            else if (dir == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START)
            {
                shouldDismiss = isRtl ? xVelocity > 0f : xVelocity < 0f;
            }
        }
        else
        {
            // Without a fling, the view is dismissed once it has moved at least half its width:
            // for width 400 the threshold is round(200) = 200, so a left offset of 250 dismisses
            // and 150 snaps back.
            int left = child.getLeft() - originalLeft;
            int distance = Math.round(child.getWidth() * 0.5F);
            shouldDismiss = Math.abs(left) >= distance;
        }

        if (shouldDismiss)
        {
            int target;
            // A leftward fling always goes off to the left; otherwise the target is on the side of
            // the start where the view now sits. For example, with width 400 and start 0, a view
            // at 250 targets 400.
            if (xVelocity < 0f)
            {
                target = originalLeft - w;
            }
            else
            {
                // A view exactly at its start with no leftward fling goes to the right.
                target = (child.getLeft() >= originalLeft) ? (originalLeft + w) : (originalLeft - w);
            }
            finalLeft = target;
        }

        // A runnable is posted only when the settle call reports more work, so the motion
        // continues on the next animation frame; a view already at its target is dismissed at once.
        if (behavior.viewDragHelper.settleCapturedViewAt(finalLeft, child.getTop()))
        {
            SettleRunnable settleRunnable = new SettleRunnable(behavior, child, shouldDismiss);
            ViewCompat.postOnAnimation(child, settleRunnable);
        }
        else if (shouldDismiss && behavior.listener != null)
        {
            behavior.listener.onDismiss(child);
        }
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId)
    {
        // A view can be captured only when no pointer owns the drag or the same pointer returns,
        // and only when the behavior allows this view.
        return ((activePointerId == ViewDragHelper.INVALID_POINTER) || (activePointerId == pointerId)) &&
                behavior.canSwipeDismissView(child);
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx)
    {
        // RTL swaps which side counts as start and end, so each allowed range is mirrored.
        boolean isRtl = ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;

        int min, max;
        int dir = behavior.swipeDirection;

        if (dir == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END)
        {
            if (isRtl)
            {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            }
            else
            {
                // In LTR start-to-end with start 0 and width 400, the range is 0 to 400, so a drag
                // to -50 is held at 0.
                min = originalLeft;
                max = originalLeft + child.getWidth();
            }
        }
        else if (dir == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START)
        {
            if (isRtl)
            {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            }
            else
            {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            }
        }
        else
        {
            // Any other direction value allows one full width on both sides.
            min = originalLeft - child.getWidth();
            max = originalLeft + child.getWidth();
        }

        // This clamps left into the range from min to max.
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy)
    {
        // Returning the current top locks the view vertically during the drag.
        return child.getTop();
    }

    @Override
    public int getViewHorizontalDragRange(View child)
    {
        // ViewDragHelper uses this range in its touch-slop check and to time settles; a view with
        // width 0 reports no horizontal range.
        return child.getWidth();
    }

    @Override
    public void onViewCaptured(View view, int activePointerId)
    {
        this.activePointerId = activePointerId;
        // This baseline is fixed for the whole gesture and is used by clamping, fading and the
        // release targets.
        originalLeft = view.getLeft();

        ViewParent parent = view.getParent();
        if (parent != null)
        {
            // The behavior's flag is true only while the parent handles the disallow-intercept
            // request and is cleared right after it.
            behavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {}

    @Override
    public void onViewPositionChanged(View view, int left, int top, int dx, int dy)
    {
        // Both alpha thresholds are fractions of the view width, taken from the behavior.
        float startAlphaSwipeDistance = view.getWidth() * behavior.alphaStartSwipeDistance;
        float endAlphaSwipeDistance = view.getWidth() * behavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - originalLeft);

        if (distance <= startAlphaSwipeDistance)
        {
            view.setAlpha(1f);
        }
        else if (distance >= endAlphaSwipeDistance)
        {
            view.setAlpha(0f);
        }
        else
        {
            // Between the thresholds, alpha falls linearly. For example, with width 400 and
            // fractions 0.1 and 0.6 the thresholds are 40 and 240, so a distance of 140 gives
            // fraction 0.5 and alpha 0.5.
            float fraction = (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            // The clamp keeps alpha between 0 and 1.
            view.setAlpha(Math.min(Math.max(0f, 1f - fraction), 1f));
        }
    }
}

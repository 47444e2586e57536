/*
 * Checks SwipeDismissBehavior on a 300x100 view inside a CoordinatorLayout, with swiping allowed
 * only from start to end. Touches go to the parent, which hands them to the behavior. The view
 * follows the finger between 0 and 300 px and fades as it moves. A fast release dismisses it, a
 * slow release under half the width returns it to 0, and a release already at 300 still reports a
 * dismiss to the listener.
 */
package ui.swipe

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import behavior.SwipeDismissBehavior
import com.google.android.material.behavior.SwipeDismissBehavior.OnDismissListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeDismissCallbackTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val parent = CoordinatorLayout(activity)
  private val view = View(parent.context)
  /**
   * Set by the listener when the behavior reports a dismiss; it stays null if no dismiss happens.
   */
  private var dismissed: View? = null

  init {
    val behavior = SwipeDismissBehavior<View>()
    behavior.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END
    behavior.listener = object : OnDismissListener {
      override fun onDismiss(view: View) { dismissed = view }
      override fun onDragStateChanged(state: Int) {}
    }
    parent.addView(view, CoordinatorLayout.LayoutParams(300, 100).apply { this.behavior = behavior })
    activity.setContentView(parent) // attached, so animation frames run
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Sends [action] at [x] at [time] ms. */
  private fun touch(action: Int, x: Int, time: Long) {
    // Every event shares down time 0 and y 50, which lies inside the view's 100 px height; the
    // spacing in time sets the release velocity.
    val event = MotionEvent.obtain(0, time, action, x.toFloat(), 50f, 0)
    parent.dispatchTouchEvent(event)
    event.recycle()
  }

  /**
   * Two seconds of looper time let settle animations finish.
   */
  private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

  @Test
  fun dragClampsFadesAndFlingDismisses() {
    touch(MotionEvent.ACTION_DOWN, 50, 0)
    touch(MotionEvent.ACTION_MOVE, 70, 10) // captures the view
    // The view moves by the distance from the previous event and is clamped to 0..300 without
    // keeping the overshoot. After 70 to 20 it sits at 0, so the move from 20 to 95 gives 75.
    touch(MotionEvent.ACTION_MOVE, 20, 20)
    assertEquals(0, view.left)
    touch(MotionEvent.ACTION_MOVE, 95, 30)
    assertEquals(75, view.left)
    // At 75 px, a quarter of the width, alpha is 0.5.
    assertEquals(0.5f, view.alpha, 0.001f)
    touch(MotionEvent.ACTION_MOVE, 500, 40)
    assertEquals(300, view.left)
    // From 300, the move to 150 would reach -50 and clamps at 0, and the next two moves add 50
    // each. That is 50 px every 10 ms, which makes the release fast.
    touch(MotionEvent.ACTION_MOVE, 150, 300)
    touch(MotionEvent.ACTION_MOVE, 200, 310)
    touch(MotionEvent.ACTION_MOVE, 250, 320)
    assertEquals(100, view.left) // under half the width: only the fling dismisses
    touch(MotionEvent.ACTION_UP, 250, 330)
    settle()
    assertEquals(300, view.left)
    assertEquals(view, dismissed)
  }

  @Test
  fun releaseAtRestUnderHalfSettlesBack() {
    touch(MotionEvent.ACTION_DOWN, 50, 0)
    touch(MotionEvent.ACTION_MOVE, 70, 10)
    touch(MotionEvent.ACTION_MOVE, 150, 20)
    assertEquals(100, view.left)
    // The same position at a much later time, so the release happens at rest.
    touch(MotionEvent.ACTION_MOVE, 150, 400)
    touch(MotionEvent.ACTION_UP, 150, 410)
    settle()
    assertEquals(0, view.left)
    assertEquals(null, dismissed)
  }

  @Test
  fun releaseAtRestAtTheDismissTargetStillDismisses() {
    touch(MotionEvent.ACTION_DOWN, 50, 0)
    touch(MotionEvent.ACTION_MOVE, 70, 10)
    touch(MotionEvent.ACTION_MOVE, 500, 20)
    assertEquals(300, view.left) // clamped at the target: nothing left to settle
    touch(MotionEvent.ACTION_MOVE, 500, 400)
    touch(MotionEvent.ACTION_UP, 500, 410)
    settle()
    assertEquals(view, dismissed)
  }
}

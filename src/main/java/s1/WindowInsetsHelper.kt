package s1

import android.view.View

/** Works with the window insets of [view] on API 30 and later. */
class WindowInsetsHelper(val view: View)

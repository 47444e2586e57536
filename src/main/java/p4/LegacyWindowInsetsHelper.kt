package p4

import android.view.View

/** The counterpart of WindowInsetsHelper before API 30, kept with its [view]. */
class LegacyWindowInsetsHelper(val view: View)

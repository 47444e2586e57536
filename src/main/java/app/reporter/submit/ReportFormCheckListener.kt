/*
 * Handles checked changes in one of two ways chosen by kind. For kinds 0, 1 and 2 the target is
 * the form activity, and checking sets disasterType to that chip's code; unchecking leaves it
 * unchanged. For any other kind the target is a chip: the change goes to the chip's group
 * controller first, then to the user's own listener.
 */
package app.reporter.submit

import android.view.KeyEvent
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.talvalio.reporter.ui.form.ReportFormActivity
import j4.ChipController
import chip.groupHolder
import chip.userCheckedChangeListener

/** Checked-change handler for the disaster type chips and for chips inside a group. */
class ReportFormCheckListener(private val target: KeyEvent.Callback, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when (kind) {
        0 -> {
          // The cast throws ClassCastException if the target is not the form activity.
          target as ReportFormActivity
          if (isChecked) target.disasterType = "LONGSOR"
        }
        1 -> {
          target as ReportFormActivity
          if (isChecked) target.disasterType = "BANJIR"
        }
        2 -> {
          target as ReportFormActivity
          if (isChecked) target.disasterType = "KEBAKARAN"
        }
        else -> {
          val chip = target as Chip
          chip.groupHolder?.let { delegate ->
            val group = delegate.value as ChipController
            // check or uncheck reports whether the group's selection changed, and only then is the
            // change dispatched.
            if (if (isChecked) group.check(chip) else group.uncheck(
                    chip,
                    group.selectionRequired,
                )
            ) {
              group.dispatchChange()
            }
          }

          // The user's listener runs after the group handling, whether or not the chip belongs to
          // a group.
          chip.userCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
      }
  }
}

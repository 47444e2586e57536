/*
 * Handles focus changes in one of three ways chosen by kind. Kind 0 opens the activity's number
 * dropdown when focus arrives. Kind 1 makes a SelectionController reapply its current selection on
 * any focus change. Any other kind gives a FieldController its new focus flag and refresh. On
 * focus loss, it also clears the selection and the pending flag.
 */
package app.reporter.submit

import android.view.View
import com.talvalio.reporter.ui.form.ReportFormActivity
import s4.SelectionController
import s4.FieldController

/** Focus-change handler; [kind] selects what [target] is. */
class ReportFormFocusListener(private val kind: Int, private val target: Any) :
    View.OnFocusChangeListener {
  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    when (kind) {
      0 -> {
        target as ReportFormActivity
        if (hasFocus) target.binding.etPhoneNumber.showDropDown()
      }
      1 -> {
        target as SelectionController
        target.updateSelection(target.currentSelection())
      }
      else -> {
        target as FieldController
        target.focused = hasFocus
        // focused is set before refresh, so the refresh sees the new focus state.
        target.refresh()
        if (!hasFocus) {
          target.updateSelection(false)
          target.pending = false
        }
      }
    }
  }
}

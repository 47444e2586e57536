/*
 * Handles clicks for four form actions: kind 0 asks for phone permissions, 1 closes the activity
 * and 2 opens the number dropdown. Any other value validates the form and starts the save. The
 * phone number is normalized to a local 0-prefixed form before validation, and saving runs in the
 * activity's lifecycle scope, so it stops with the activity.
 */
package app.reporter.submit

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.talvalio.reporter.ui.form.ReportFormActivity
import kotlinx.coroutines.launch

/** Click handler for the form's buttons; [action] selects the button. */
class ReportFormClickListener(private val activity: ReportFormActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.requestPhonePermissions()
            1 -> activity.finish()
            2 -> activity.binding.etPhoneNumber.showDropDown()
            else -> {
                var hpSelected = activity.binding.etPhoneNumber.text.toString().trim()
                val desc = activity.binding.description.text.toString().trim()
                // Example: "+62812 (SIM 1)" becomes "+62812" here, then "0812" below, since "+62"
                // is replaced by "0".
                if (hpSelected.contains("(")) hpSelected = hpSelected.substringBefore("(").trim()
                if (hpSelected.startsWith("+62")) hpSelected = "0" + hpSelected.substring(3)
                else if (hpSelected.startsWith("62")) hpSelected = "0" + hpSelected.substring(2)

                // Dropdown placeholder entries start with these words, so choosing one counts as
                // no number.
                if (hpSelected.isEmpty() || hpSelected.startsWith("Tidak ada") || hpSelected.startsWith("Nomor tidak")) {
                    Toast.makeText(
                        activity,
                        "Nomor HP dari SIM wajib dipilih",
                        Toast.LENGTH_SHORT,
                    ).show()
                } else if (desc.isEmpty()) {
                    activity.binding.description.error = "Deskripsi wajib diisi"
                } else {
                    // The button is disabled before launching, so a second tap cannot start
                    // another save while this one runs.
                    activity.binding.btnSubmit.isEnabled = false
                    activity.binding.btnSubmit.text = "Menyimpan..."
                    activity.lifecycleScope.launch { activity.saveReport(hpSelected, desc) }
                }
            }
        }
    }
}

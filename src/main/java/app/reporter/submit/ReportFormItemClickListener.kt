/*
 * Handles a pick from the SIM number dropdown by looking at the chosen item's text. Items
 * containing "tidak terbaca" only show a toast. Items containing "(" put the trimmed text before
 * it into the field. Items matching neither do nothing.
 */
package app.reporter.submit

import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.talvalio.reporter.ui.form.ReportFormActivity

/** Handles picking a phone number from the SIM number dropdown. */
class ReportFormItemClickListener(private val activity: ReportFormActivity) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selected = parent.getItemAtPosition(position).toString()
        if (selected.contains("tidak terbaca")) {
            Toast.makeText(
                activity,
                "Nomor pada kartu SIM ini tidak terbaca oleh sistem",
                Toast.LENGTH_SHORT,
            ).show()
        } else if (selected.contains("(")) {
            // Example: "08123 (SIM 1)" becomes "08123".
            val cleaned = selected.substringBefore("(").trim()
            // The false flag stops the new text from filtering the list and reopening the
            // dropdown.
            activity.binding.etPhoneNumber.setText(cleaned, false)
        }
    }
}

/*
 * Shows a report form for one photo and location passed in through the launching intent, and fills
 * the phone number field only from numbers read off the device's active SIM subscriptions.
 * onCreate reads the extras, shows the preview and coordinates, and wires the disaster-type chips
 * to the shared disasterType field. It then either loads a pending upload, when a report id was
 * supplied, or asks for phone permissions. Once permissions are granted, loadSimNumbers turns the
 * SIM numbers into a locked dropdown that the submit and item-click listeners read through this
 * activity.
 */
package com.talvalio.reporter.ui.form

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.reporter.submit.ReportFormClickListener
import app.reporter.submit.ReportFormItemClickListener
import app.reporter.submit.loadPendingUploadCoroutine
import com.talvalio.reporter.databinding.ActivityReportFormBinding
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Form for reporting a disaster: shows the captured photo and coordinates,
 * lets the user pick the disaster type and fills the reporter's phone number
 * from the SIM cards in the device.
 */
class ReportFormActivity : AppCompatActivity() {
    lateinit var binding: ActivityReportFormBinding

    /**
     * An empty path means no photo was passed, and showPhotoAndLocation then skips the preview.
     */
    var photoPath: String = ""
    /**
     * Both coordinates stay 0.0 when the intent carries no location extras.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Holds the default chip value, which checkDisasterChip uses to select the matching chip when
     * the form opens.
     */
    var disasterType: String = "BANJIR"
    /**
     * -1 is the default for a missing "report_id" extra, and onCreate uses it to choose between
     * the pending-upload path and the fresh-form path.
     */
    var reportId: Int = -1

    /**
     * This is registered as a property initializer because the Activity Result API requires
     * registration before the activity is started. Only the READ_PHONE_STATE result decides
     * whether SIM autofill runs.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val phoneGranted = result[Manifest.permission.READ_PHONE_STATE] == true
        if (phoneGranted) {
            loadSimNumbers()
        } else {
            Toast.makeText(this, "Izin telepon diperlukan untuk autofill SIM. Silakan masukkan nomor secara manual.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        photoPath = intent.getStringExtra("photo_path") ?: ""
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        reportId = intent.getIntExtra("report_id", -1)

        // Immediately show coordinates
        showPhotoAndLocation()

        // The chip listeners are attached before checkDisasterChip runs, so selecting the default
        // chip also passes through them.
        binding.chipBanjir.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) disasterType = "BANJIR"
        }
        binding.chipKebakaran.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) disasterType = "KEBAKARAN"
        }
        binding.chipLongsor.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) disasterType = "LONGSOR"
        }

        checkDisasterChip()

        // With a report id present, the permission request is skipped and the coroutine runs in
        // lifecycleScope, so it is cancelled when the activity is destroyed.
        if (reportId != -1) {
            lifecycleScope.launch {
                loadPendingUploadCoroutine()
            }
        } else {
            requestPhonePermissions()
        }

        // The button handler gets this activity, so it can read the current fields when the form
        // is submitted.
        binding.btnSubmit.setOnClickListener(ReportFormClickListener(this, 3))

        // The end icon re-reads the SIMs without asking for permission again, so a denial surfaces
        // through the SecurityException catch in loadSimNumbers.
        binding.tilPhoneNumber.setEndIconOnClickListener {
            loadSimNumbers()
        }
    }

    @SuppressLint("SetTextI18n")
    fun loadSimNumbers() {
        try {
            val simNumbers = mutableListOf<String>()

            val telephonyManager = getSystemService(TelephonyManager::class.java)
            val subscriptionManager = getSystemService(SubscriptionManager::class.java)

            // A SecurityException here becomes an empty list, which sends control to the
            // line1Number fallback below.
            val subscriptions = try {
                subscriptionManager.activeSubscriptionInfoList
            } catch (_: SecurityException) {
                emptyList<SubscriptionInfo>()
            }

            if (subscriptions != null && subscriptions.isNotEmpty()) {
                for (sub in subscriptions) {
                    // On API 33 and above the number comes from SubscriptionManager. Older
                    // versions use the deprecated SubscriptionInfo.number, with null turned into
                    // "".
                    val number: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        subscriptionManager.getPhoneNumber(sub.subscriptionId)
                    } else {
                        @Suppress("DEPRECATION")
                        sub.number ?: ""
                    }
                    val simNumber: String

                    // When the carrier display name is null, a 1-based slot label is built
                    // instead, so simSlotIndex 0 becomes "SIM 1".
                    val slotName = sub.displayName?.toString() ?: "SIM ${sub.simSlotIndex + 1}"

                    if (number.isNotEmpty()) {
                        // Strip spaces and dashes, turn the +62/62 country prefix into a local 0
                        simNumber = number.replace(Regex("\\s|-"), "")
                        // For example, "+62 812-3456" is stripped to "+628123456" and rewritten to
                        // "08123456", then added as "08123456 (SIM 1)".
                        val formatted = if (simNumber.startsWith("+62")) "0" + simNumber.substring(3)
                                        else if (simNumber.startsWith("62")) "0" + simNumber.substring(2)
                                        else simNumber
                        simNumbers.add("$formatted ($slotName)")
                    } else {
                        // When the subscription gives no number, the per-subscription
                        // TelephonyManager is tried next. A failure records a placeholder entry,
                        // so the slot still appears in the list.
                        try {
                            @Suppress("DEPRECATION")
                            val subscriberTelephony = telephonyManager.createForSubscriptionId(sub.subscriptionId)
                            val line1 = subscriberTelephony.line1Number
                            if (!line1.isNullOrEmpty()) {
                                val cleaned = line1.replace(Regex("\\s|-"), "")
                                val formatted = if (cleaned.startsWith("+62")) "0" + cleaned.substring(3)
                                                else if (cleaned.startsWith("62")) "0" + cleaned.substring(2)
                                                else cleaned
                                simNumbers.add("$formatted ($slotName)")
                            } else {
                                simNumbers.add("Nomor tidak terbaca ($slotName)")
                            }
                        } catch (_: Exception) {
                            simNumbers.add("Nomor tidak terbaca ($slotName)")
                        }
                    }
                }
            }

            // This last fallback asks the default TelephonyManager for its line number and always
            // labels the result "SIM 1". If it fails, the list stays empty.
            if (simNumbers.isEmpty()) {
                try {
                    @Suppress("DEPRECATION")
                    val line1 = telephonyManager.line1Number
                    if (!line1.isNullOrEmpty()) {
                        val cleaned = line1.replace(Regex("\\s|-"), "")
                        val formatted = if (cleaned.startsWith("+62")) "0" + cleaned.substring(3)
                                        else if (cleaned.startsWith("62")) "0" + cleaned.substring(2)
                                        else cleaned
                        simNumbers.add("$formatted (SIM 1)")
                    }
                } catch (_: Exception) {
                }
            }

            // With nothing found, the field shows a message, cannot be typed into, and has no
            // adapter, so the user has no number to choose.
            if (simNumbers.isEmpty()) {
                binding.etPhoneNumber.setText("Tidak ada SIM terdeteksi")
                binding.tilPhoneNumber.hint = "Nomor HP (Wajib dari SIM)"
                // TYPE_NULL stops keyboard input, so any number in the field comes from the SIM
                // list.
                binding.etPhoneNumber.inputType = InputType.TYPE_NULL
                binding.etPhoneNumber.setAdapter<ArrayAdapter<String>>(null)
                Toast.makeText(this, "Kartu SIM tidak terdeteksi. Aplikasi memerlukan kartu SIM untuk verifikasi.", Toast.LENGTH_LONG).show()
            } else {
                // Permanently make field non-editable
                binding.etPhoneNumber.inputType = InputType.TYPE_NULL
                binding.tilPhoneNumber.hint = "Pilih Nomor HP dari SIM"

                val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, simNumbers)
                binding.etPhoneNumber.setAdapter(adapter)

                // Show the SIM numbers dropdown on tap or focus
                binding.etPhoneNumber.setOnClickListener {
                    binding.etPhoneNumber.showDropDown()
                }
                binding.etPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        binding.etPhoneNumber.showDropDown()
                    }
                }

                binding.etPhoneNumber.onItemClickListener = ReportFormItemClickListener(this)

                // Placeholder entries from the unreadable branches are skipped, so only a real
                // number is pre-filled. If every entry is a placeholder, the field stays empty.
                val firstValid = simNumbers.firstOrNull { !it.contains("tidak terbaca") }
                if (firstValid != null) {
                    // The slot label is dropped before filling, so "08123456 (SIM 1)" becomes
                    // "08123456". Passing false to setText keeps AutoCompleteTextView from
                    // filtering on the new text.
                    val cleanNumber = if (firstValid.contains("(")) {
                        firstValid.substringBefore("(").trim()
                    } else firstValid
                    binding.etPhoneNumber.setText(cleanNumber, false)
                }
            }
        } catch (e: SecurityException) {
            Toast.makeText(this, "Izin telepon tidak diberikan", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Gagal membaca SIM: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }


    fun requestPhonePermissions() {
        // READ_PHONE_NUMBERS is requested as well on API 30 and above.
        val neededPerms: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS
            )
        } else {
            arrayOf(Manifest.permission.READ_PHONE_STATE)
        }

        // If any single permission is missing, the whole set is requested again. Otherwise the
        // SIMs are read at once.
        val anyMissing = neededPerms.any { perm ->
            ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
        }

        if (anyMissing) {
            permissionLauncher.launch(neededPerms)
        } else {
            loadSimNumbers()
        }
    }

    fun showPhotoAndLocation() {
        if (photoPath.isNotEmpty()) {
            // decodeFile returns null for an unreadable file, and setImageBitmap(null) then leaves
            // the preview empty.
            val bitmap = BitmapFactory.decodeFile(photoPath)
            binding.ivPhotoPreview.setImageBitmap(bitmap)
        }

        // Locale.US keeps the decimal separator a dot whatever the device locale, so -6.2 is
        // formatted as "-6.200000".
        val formattedLat = String.format(Locale.US, "%.6f", latitude)
        val formattedLng = String.format(Locale.US, "%.6f", longitude)
        binding.tvCoordinates.text = "\uD83D\uDCCD $formattedLat, $formattedLng"

        binding.tvLocationInfo.text = "Menunggu data lokasi..."

        binding.btnBack.setOnClickListener { finish() }
    }

    fun checkDisasterChip() {
        // A value with no matching chip leaves every chip unchecked.
        when (disasterType) {
            "BANJIR" -> binding.chipBanjir.isChecked = true
            "KEBAKARAN" -> binding.chipKebakaran.isChecked = true
            "LONGSOR" -> binding.chipLongsor.isChecked = true
        }
    }
}

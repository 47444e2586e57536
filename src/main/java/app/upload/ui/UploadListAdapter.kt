/*
 * Binds pending uploads to list rows. Each row shows a thumbnail read from the file on disk, a
 * marked disaster type, the phone number, the description and a coloured status text. The two
 * click callbacks are handed to each view holder when it is created. The listeners set on every
 * bind call them with the upload currently shown in that row. ItemDiffCallback decides how
 * submitted lists are compared.
 */
package app.upload.ui

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.diff.ItemDiffCallback
import com.talvalio.reporter.R
import com.talvalio.reporter.data.model.PendingUpload
import java.io.File

class UploadListAdapter(
    private val onItemClick: (PendingUpload) -> Unit,
    private val onDeleteClick: (PendingUpload) -> Unit
) : ListAdapter<PendingUpload, UploadViewHolder>(ItemDiffCallback(0)) {

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: UploadViewHolder, position: Int) {
        val upload = getItem(position)
        val thumbnail = holder.thumbnail
        val deleteButton = holder.deleteButton
        val itemView = holder.itemView
        val statusView = holder.status
        val file = File(upload.filePath)
        if (file.exists()) {
            // Decodes the whole image file at full size. If the file cannot be decoded, the null
            // result clears the thumbnail.
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(upload.filePath))
        } else {
            // A missing file falls back to a system placeholder icon.
            thumbnail.setImageResource(android.R.drawable.ic_menu_report_image)
        }
        // Unknown types get a white marker plus the raw value, e.g. "GEMPA" becomes "⚪ GEMPA".
        val label = when (upload.disasterType) {
            "BANJIR" -> "🔵 Banjir"
            "LONGSOR" -> "🟤 Longsor"
            "KEBAKARAN" -> "🔴 Kebakaran"
            else -> "⚪ " + upload.disasterType
        }
        holder.disasterType.setText(label)
        holder.phoneNumber.setText("📞 " + upload.phoneNumber)
        holder.description.setText(upload.description)
        // A status outside these four cases leaves the text, colour and delete button as a
        // recycled row last set them.
        when (upload.status) {
            "PENDING" -> {
                // Inside this branch the condition always holds, so PENDING shows "Menunggu
                // koneksi".
                statusView.setText(if (upload.status == "PENDING") "Menunggu koneksi" else "Gagal mengirim")
                statusView.setTextColor(itemView.context.getColor(android.R.color.holo_orange_light))
                deleteButton.setVisibility(View.VISIBLE)
            }
            "UPLOADING" -> {
                statusView.setText("Sedang mengirim...")
                statusView.setTextColor(itemView.context.getColor(android.R.color.holo_blue_light))
                // An upload in progress cannot be deleted.
                deleteButton.setVisibility(View.GONE)
            }
            "UPLOADED" -> {
                statusView.setText("Terkirim ✅")
                statusView.setTextColor(itemView.context.getColor(android.R.color.holo_green_light))
                deleteButton.setVisibility(View.VISIBLE)
            }
            "FAILED" -> {
                // Here the condition never holds, so FAILED shows "Gagal mengirim" in the same
                // orange as PENDING.
                statusView.setText(if (upload.status == "PENDING") "Menunggu koneksi" else "Gagal mengirim")
                statusView.setTextColor(itemView.context.getColor(android.R.color.holo_orange_light))
                deleteButton.setVisibility(View.VISIBLE)
            }
        }
        // Listeners are replaced on every bind, so a recycled row reports its new upload rather
        // than the one it showed before.
        deleteButton.setOnClickListener { holder.onDeleteClick(upload) }
        itemView.setOnClickListener { holder.onItemClick(upload) }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): UploadViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.item_upload, group, false)
        return UploadViewHolder(view, onItemClick, onDeleteClick)
    }
}

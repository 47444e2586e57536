/*
 * Holds one list row's views, each looked up once by id when the holder is built, so binding does
 * not search the layout again. It also carries the two click callbacks supplied by the adapter,
 * which the adapter's listeners call on each bind.
 */
package app.upload.ui

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvalio.reporter.R
import com.talvalio.reporter.data.model.PendingUpload

class UploadViewHolder(
    view: View,
    val onItemClick: (PendingUpload) -> Unit,
    val onDeleteClick: (PendingUpload) -> Unit
) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.iv_thumbnail)
    val disasterType: TextView = view.findViewById(R.id.tv_disaster_type)
    val phoneNumber: TextView = view.findViewById(R.id.tv_phone_number)
    val description: TextView = view.findViewById(R.id.tv_description)
    val status: TextView = view.findViewById(R.id.tv_status)
    val deleteButton: ImageButton = view.findViewById(R.id.btn_delete)
}

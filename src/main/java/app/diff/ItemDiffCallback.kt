package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.talvalio.reporter.data.model.PendingUpload

/** Compares uploads for the list's adapter: the same row has the same id. kind 0 is uploads, the only kind. */
class ItemDiffCallback(@Suppress("UNUSED_PARAMETER") kind: Int) : DiffUtil.ItemCallback<PendingUpload>() {
    override fun areItemsTheSame(oldItem: PendingUpload, newItem: PendingUpload) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: PendingUpload, newItem: PendingUpload) = oldItem == newItem
}

package q2

import android.content.Context

/** What a Transformer creates its result from. */
interface TransformInput {
    val context: Context

    val name: String?

    val callback: Any?

    val noBackup: Boolean

    val allowDataLoss: Boolean
}

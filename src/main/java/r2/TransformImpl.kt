package r2

import android.content.Context
import q2.TransformResult

/** A TransformResult that keeps the values of the TransformInput it was created from. */
class TransformImpl(
    val context: Context,
    val name: String?,
    val callback: Any?,
    val noBackup: Boolean,
    val allowDataLoss: Boolean
) : TransformResult

/*
 * Provides one class that answers several unrelated interfaces with fixed or pass-through values:
 * the input returned unchanged, empty tags, a timestamp of -1, unknown focus, exposure and
 * white-balance states, a value of 1 and a 0..0 range. Its companion holds static helpers that
 * share no state except the settable sharedInstance field. Those helpers include a binary search
 * over a byte list of sorted, newline-separated suffix entries, a rename-based file overwrite, hex
 * and UTF-8 conversion into ByteString, and a one-segment Path builder. The last helpers are a
 * package signature check, in which isGooglePackage decides how many known signatures
 * matchSignature may accept.
 */
package app.cache

import a0.CaptureResult
import a0.ExposureState
import a0.FocusState
import a0.ResultTags
import a0.WhiteBalanceState
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Range
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import java.io.File
import java.nio.charset.StandardCharsets
import j5.ContextKey
import k2.Decoder
import o.Listener
import p4.LegacyWindowInsetsHelper
import q2.TransformInput
import q2.TransformResult
import q2.Transformer
import r2.TransformImpl
import s1.WindowInsetsHelper
import io.bytes.buffer.ByteString
import io.bytes.util.HexDigits
import java.security.SignatureException
import y.ValueHolder

open class PublicSuffixLookup() :
    CaptureResult, ValueHolder, ContextKey, Listener, Decoder, MenuPresenter.Callback, Transformer {

    constructor(view: View) : this() {
        // Only the constructor side effects are wanted; the instances are discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper(view)
        } else {
            LegacyWindowInsetsHelper(view)
        }
    }

    constructor(variant: Int) : this()

    override fun apply(input: Any?): Any? = input

    override fun tags(): ResultTags = ResultTags.EMPTY

    override fun timestamp(): Long = -1L

    override fun focusState(): FocusState = FocusState.UNKNOWN

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    /**
     * Copies the input's context, name, callback, noBackup and allowDataLoss into a new
     * TransformImpl in that order; nothing is cached, so each call builds a new result.
     */
    override fun create(input: TransformInput): TransformResult =
        TransformImpl(input.context, input.name, input.callback, input.noBackup, input.allowDataLoss)

    override fun whiteBalanceState(): WhiteBalanceState = WhiteBalanceState.UNKNOWN

    override fun value(): Int = 1

    /**
     * A range whose lower and upper bounds are both 0, so it contains only 0.
     */
    override fun range(): Range<Int> = Range(0, 0)

    override fun exposureState(): ExposureState = ExposureState.UNKNOWN

    open fun accepts(sequence: CharSequence): Boolean = false

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean = false

    override fun reset() {}

    override fun accept(index: Int, value: Any?) {}

    companion object {

        @JvmField
        var sharedInstance: PublicSuffixLookup? = null

        /**
         * Binary-searches the sorted, newline-separated entries in [bytes] for the entry equal to the
         * labels of [domainLabels] from [labelIndex] on, joined by dots. Returns that entry, or null
         * if there is none.
         */
        @JvmStatic
        fun findSuffixRule(
            bytes: ByteArray,
            domainLabels: Array<ByteArray>,
            labelIndex: Int
        ): String? {
            // lo and hi are byte offsets into bytes, not entry numbers, and the search works on
            // the half-open range [lo, hi).
            var lo = 0
            var hi = bytes.size
            while (lo < hi) {
                // Infix ushr binds looser than +, so this is (lo + hi) ushr 1; the unsigned shift
                // keeps the midpoint non-negative even if the sum overflows Int.
                var mid = lo + hi ushr 1
                // Search for a '\n' that marks the start of a value. Don't go back past the start of the
                // array.
                while (mid > -1 && bytes[mid] != '\n'.code.toByte()) {
                    mid--
                }
                // mid now points at the first byte of an entry: just after the newline found, or
                // at 0 when the scan stopped before the start of the array.
                mid++

                // Now look for the ending '\n'.
                var end = 1
                // Each entry must be followed by a newline, the last one included, or this scan
                // runs past the end of the array.
                while (bytes[mid + end] != '\n'.code.toByte()) {
                    end++
                }
                // This works out to end, the entry's length without its closing newline.
                val publicSuffixLength = mid + end - mid
                var compareResult: Int
                var currentLabelIndex = labelIndex
                var currentLabelByteIndex = 0
                var publicSuffixByteIndex = 0
                var expectDot = false
                // Compares one byte per step; between labels the domain side yields a '.', so
                // labels ["b", "c"] are compared as the bytes of "b.c".
                while (true) {
                    val byte0: Int
                    if (expectDot) {
                        expectDot = false
                        byte0 = '.'.code
                    } else {
                        // Masking with 0xff compares bytes as unsigned 0..255, so UTF-8 bytes
                        // above 0x7f sort after ASCII, matching byte order in the sorted list.
                        byte0 =
                            domainLabels[currentLabelIndex][currentLabelByteIndex].toInt() and 0xff
                    }
                    val byte1 = bytes[mid + publicSuffixByteIndex].toInt() and 0xff
                    compareResult = byte0 - byte1
                    if (compareResult != 0) {
                        break
                    }
                    publicSuffixByteIndex++
                    currentLabelByteIndex++
                    if (publicSuffixByteIndex == publicSuffixLength) {
                        break
                    }
                    if (domainLabels[currentLabelIndex].size == currentLabelByteIndex) {
                        // We've reached the end of the label. Move to the next one.
                        if (currentLabelIndex == domainLabels.size - 1) {
                            break
                        }
                        currentLabelIndex++
                        currentLabelByteIndex = -1
                        expectDot = true
                    }
                }
                // The domain sorts before this entry, so the search continues in the lower part.
                if (compareResult < 0) {
                    hi = mid - 1
                } else if (compareResult > 0) {
                    // Skips past this entry and its newline, so the next probe lands in a later
                    // entry.
                    lo = mid + end + 1
                } else {
                    // The compared bytes are equal; the shorter side sorts first.
                    val publicSuffixBytesLeft = publicSuffixLength - publicSuffixByteIndex
                    var labelBytesLeft = domainLabels[currentLabelIndex].size - currentLabelByteIndex
                    for (i in currentLabelIndex + 1 until domainLabels.size) {
                        labelBytesLeft += domainLabels[i].size
                    }
                    if (labelBytesLeft < publicSuffixBytesLeft) {
                        hi = mid - 1
                    } else if (labelBytesLeft > publicSuffixBytesLeft) {
                        lo = mid + end + 1
                    } else {
                        // Only a full match in both length and bytes returns; the entry's bytes
                        // are decoded as UTF-8.
                        return String(bytes, mid, publicSuffixLength, StandardCharsets.UTF_8)
                    }
                }
            }
            // The range closed without a match.
            return null
        }

        /**
         * The receiver is the source file; on success it takes the target's name and the file Uri
         * of the target is returned.
         */
        @JvmStatic
        @Throws(SignatureException::class)
        fun File.overwriteFile(file: File): Uri {
            // File.renameTo may refuse to replace an existing file on some platforms, so the
            // target is deleted first; the delete result is not checked.
            if (file.exists()) {
                file.delete()
            }
            // A failed rename is reported as a SignatureException carrying the target path, so
            // callers must handle that checked type.
            if (!renameTo(file)) {
                throw SignatureException("Failed to overwrite the file: ${file.absolutePath}", null)
            }
            return Uri.fromFile(file)
        }

        @JvmStatic
        fun String.decodeHex(): ByteString {
            // Two characters make one byte, so an odd length throws IllegalArgumentException
            // before any decoding.
            require(length % 2 == 0) { "Unexpected hex string: $this" }

            val result = ByteArray(length / 2)
            for (i in result.indices) {
                // Byte i comes from characters 2i and 2i+1: the first digit fills the high four
                // bits and the second is added, so digits 7 and 15 give 0x7f.
                val d1 = HexDigits.decode(this[i * 2]) shl 4
                val d2 = HexDigits.decode(this[i * 2 + 1])
                result[i] = (d1 + d2).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun String.encodeUtf8(): ByteString {
            return ByteString(this.toByteArray(StandardCharsets.UTF_8)).apply {
                // Keeps the source string in the ByteString's utf8 field next to its encoded
                // bytes.
                utf8 = this@encodeUtf8
            }
        }

        @JvmStatic
        fun createLinePath(x: Float, y: Float, p1: Float, p2: Float): Path {
            val path = Path()
            path.moveTo(x, y)
            path.lineTo(p1, p2)
            return path
        }

        /**
         * Returns the first entry of validSignatures that equals the package's signature, compared
         * through KnownSignature.equals against a SignatureBytes wrapper, or null.
         */
        @JvmStatic
        fun matchSignature(
        packageInfo: PackageInfo,
        vararg validSignatures: KnownSignature,
        ): KnownSignature? {
            if (packageInfo.signatures == null) {
            return null
            }

            // Only a package with exactly one signature can match; any other count logs a warning
            // and returns null.
            if (packageInfo.signatures.size != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
            return null
            }

            val signatureArrayBytes: ByteArray = packageInfo.signatures[0].toByteArray()
            val signatureBytes = SignatureBytes(signatureArrayBytes)
            for (i in validSignatures.indices) {
            val signature: KnownSignature = validSignatures[i]
            if (signature.equals(signatureBytes)) {
              return validSignatures[i]
            }
            }
            return null
        }

        /**
         * Returns true only when the package's signature matches a known signature that its
         * identity and install flags permit.
         */
        @JvmStatic
        fun isGooglePackage(packageInfo: PackageInfo?): Boolean {
        val nonPlayAppAllowed: Boolean
        // A null package, or any package other than the two named ones, may match every entry in
        // KnownSignatures.VALID. The two named packages get that only when flagged as a system or
        // updated system app; otherwise they may match only the first entry.
        if (packageInfo == null || !("com.android.vending" == packageInfo.packageName || "com.google.android.gms" == packageInfo.packageName)) {
          nonPlayAppAllowed = true
        } else {
          nonPlayAppAllowed =
            packageInfo.applicationInfo != null &&
              ((packageInfo.applicationInfo.flags
                and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
                != 0)
        }
        var knownSignature: KnownSignature? = null
        // With no package or no signatures, knownSignature stays null and the result is false.
        if (packageInfo != null && packageInfo.signatures != null) {
          if (nonPlayAppAllowed) {
            knownSignature = matchSignature(packageInfo, *KnownSignatures.VALID)
          } else {
            knownSignature = matchSignature(packageInfo, KnownSignatures.VALID[0])
          }
        }

        return knownSignature != null
      }

    }
}

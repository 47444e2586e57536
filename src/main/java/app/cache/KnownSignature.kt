package app.cache

/** A signing certificate, compared by its encoded bytes. */
abstract class KnownSignature {
    abstract fun bytes(): ByteArray

    override fun equals(other: Any?): Boolean =
        other is KnownSignature && bytes().contentEquals(other.bytes())

    override fun hashCode(): Int = bytes().contentHashCode()
}

/** A certificate given by its bytes, such as one read from a PackageInfo. */
class SignatureBytes(private val bytes: ByteArray) : KnownSignature() {
    override fun bytes(): ByteArray = bytes
}

package app.cache

object KnownSignatures {
    /**
     * The trusted signatures; VALID[0] is the one the store packages must carry when they are not
     * system apps. The real certificates are not known here. These placeholders are plain text, not
     * DER (a certificate starts with byte 0x30), so no real package matches them.
     */
    @JvmField
    val VALID: Array<KnownSignature> = arrayOf(
        SignatureBytes("placeholder: trusted release signature".toByteArray()),
        SignatureBytes("placeholder: trusted debug signature".toByteArray())
    )
}

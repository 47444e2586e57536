/*
 * Checks the companion helpers of PublicSuffixLookup under Robolectric, which supplies the Android
 * package classes: suffix-rule lookup, hex decoding, moving one file onto another and the package
 * signature check. Each test feeds small fixed inputs and asserts the exact result or exception.
 */
package app.cache

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import app.cache.PublicSuffixLookup.Companion.decodeHex
import app.cache.PublicSuffixLookup.Companion.overwriteFile
import java.io.File
import java.nio.file.Files
import java.security.SignatureException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicSuffixLookupTest {
    @Test
    fun findsSuffixRule() {
        // The rules are sorted and one per line; a lone co finds nothing although co.uk is listed,
        // so a rule matches only as a whole.
        val rules = "ac\nco.uk\nde\nuk\n".toByteArray()
        fun find(vararg labels: String) =
            PublicSuffixLookup.findSuffixRule(rules, labels.map { it.toByteArray() }.toTypedArray(), 0)
        assertEquals("co.uk", find("co", "uk"))
        assertEquals("uk", find("uk"))
        assertNull(find("co"))
        assertNull(find("zz"))
    }

    @Test
    fun decodesHex() {
        assertArrayEquals(byteArrayOf(0xca.toByte(), 0xfe.toByte()), "cafe".decodeHex().toByteArray())
        // An odd number of digits can't form whole bytes, so it throws.
        assertThrows(IllegalArgumentException::class.java) { "caf".decodeHex() }
    }

    @Test
    fun overwritesFile() {
        val dir = Files.createTempDirectory("overwrite").toFile()
        val source = File(dir, "new").apply { writeText("new") }
        val target = File(dir, "target").apply { writeText("old") }
        // The result carries the target's path, the target gets the source's text and the source
        // is gone; a missing source throws SignatureException.
        assertEquals(target.absolutePath, source.overwriteFile(target).path)
        assertEquals("new", target.readText())
        assertFalse(source.exists())
        assertThrows(SignatureException::class.java) { File(dir, "missing").overwriteFile(target) }
    }

    @Test
    fun checksSignatures() {
        fun info(name: String, flags: Int, vararg signatures: ByteArray) = PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { this.flags = flags }
            this.signatures = signatures.map { Signature(it) }.toTypedArray()
        }
        val release = KnownSignatures.VALID[0].bytes()
        val debug = KnownSignatures.VALID[1].bytes()
        // One known signature passes; unknown bytes fail, and so do two signatures even when both
        // are known.
        assertTrue(PublicSuffixLookup.isGooglePackage(info("x", 0, debug)))
        assertFalse(PublicSuffixLookup.isGooglePackage(info("x", 0, byteArrayOf(0x30, 1))))
        assertFalse(PublicSuffixLookup.isGooglePackage(info("x", 0, release, release)))
        // The package com.android.vending passes only with FLAG_SYSTEM set; a null PackageInfo
        // fails.
        assertFalse(PublicSuffixLookup.isGooglePackage(info("com.android.vending", 0, debug)))
        assertTrue(PublicSuffixLookup.isGooglePackage(info("com.android.vending", ApplicationInfo.FLAG_SYSTEM, debug)))
        assertFalse(PublicSuffixLookup.isGooglePackage(null))
    }
}

/*
 * MD5 hex digests of strings; the seed falls back to the current epoch milliseconds.
 */
package lib.repos.extensions

import java.math.BigInteger
import java.security.MessageDigest

/**
 * Padding restores leading zeros that BigInteger drops.
 */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest((this).toByteArray()).let { BigInteger(1, it) }
        .toString(16).padStart(32, '0')

fun getMd5(seed: String? = null): String =
    (seed ?: System.currentTimeMillis().toString()).md5()

@JvmName("getMd5Of")
fun String.getMd5(): String = getMd5(this)

package lib.base.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.security.MessageDigest

fun Context.generateKeyHash(): String? {
	return try {
		// From API 28 signing info replaces the older signatures field; both branches hash the
		// first signer with SHA-1 and Base64 it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
			val signature = packageInfo.signingInfo.apkContentsSigners
			if (signature.isNotEmpty()) {
				val signApk = signature[0]
				val messageDigest = MessageDigest.getInstance("SHA")
				messageDigest.update(signApk.toByteArray())
				// Base64.DEFAULT adds a trailing newline, so callers comparing the result may need
				// to trim it.
				return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)
			}
		} else {
			val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
			val signature = info.signatures
			if (signature.isNotEmpty()) {
				val signApk = signature[0]
				val messageDigest = MessageDigest.getInstance("SHA")
				messageDigest.update(signApk.toByteArray())
				return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)
			}
		}
		// Reached only when no signer is listed.
		null
	} catch (e: Exception) {
		// Any failure, such as a missing package or a null signingInfo, is logged and turned into
		// null.
		Log.e("HASH", "generateKeyHash()", e)
		null
	}
}

/**
 * Copies the whole buffer, from position 0 to its limit, into a new array; the position ends at
 * the limit.
 */
fun ByteBuffer.toByteArray(): ByteArray {
	rewind()
	val data = ByteArray(remaining())
	get(data)
	return data
}

/**
 * Rounds half up (away from zero) to the given number of decimal places, working on the decimal
 * form of the value: 2.345.roundTo(2) is 2.35, 5.49.roundTo(1) is 5.5.
 */
fun Double.roundTo(decimals: Int): Double =
	BigDecimal.valueOf(this).setScale(decimals, RoundingMode.HALF_UP).toDouble()

/*
 * Builds an android.resource URI for a raw resource id in this package.
 */
package lib.logic.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

fun Context.getUriFromRaw(id: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")

/*
 * Looks up an Android system service by name and casts it to T.
 */
package lib.logic.extensions

import android.content.Context

inline fun <reified T> Context.getService(name: String): T{
    return getSystemService(name) as T
}

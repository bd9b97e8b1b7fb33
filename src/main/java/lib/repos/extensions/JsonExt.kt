/*
 * Gson helpers that parse a value's toString() into a reified type, serialize any value to JSON,
 * and convert between types through JSON.
 */
package lib.repos.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> Any.jsonToObject(gson: Gson? = null): T? {
    return try {
        (gson ?: Gson()).fromJson(this.toString(), object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        // Any parse failure yields null instead of throwing.
        null
    }
}

fun <T> T.objectToJson(gson: Gson? = null): String {
    return (gson ?: Gson()).toJson(this)
}

inline fun <reified I, reified O : Any> I.convert(): O? {
    val json = Gson().toJson(this)
    return try {
        Gson().fromJson(json.toString(), object : TypeToken<O>() {}.type)
    } catch (e: Exception) {
        null
    }
}

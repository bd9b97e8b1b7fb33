/*
 * Lets Gson deserialize JSON into a Map of String to String.
 */
package lib.repos.repositories.self

import com.google.gson.reflect.TypeToken

class SettingsMapTypeToken : TypeToken<Map<String, String>>()

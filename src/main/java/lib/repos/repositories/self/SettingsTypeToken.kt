/*
 * Lets Gson deserialize JSON into a Settings object through a TypeToken.
 */
package lib.repos.repositories.self

import com.google.gson.reflect.TypeToken

import lib.repos.services.api.models.response.user.profile.Settings

class SettingsTypeToken : TypeToken<Settings>()

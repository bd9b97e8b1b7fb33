/*
 * Gives Gson a TypeToken so it can deserialize JSON into Filter.
 */
package lib.repos.repositories.self

import com.google.gson.reflect.TypeToken

import lib.repos.services.api.models.response.user.profile.blocks.Filter

class FilterTypeToken : TypeToken<Filter>()

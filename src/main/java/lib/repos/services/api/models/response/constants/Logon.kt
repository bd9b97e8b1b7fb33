/*
 * Four nullable string fields, each null unless supplied to the constructor.
 */
package lib.repos.services.api.models.response.constants

data class Logon(
        val fb: String? = null,
        val mr: String? = null,
        val od: String? = null,
        val vk: String? = null
)

/*
 * Bundles an Osys value and a token, with load falling back to 1 when not given.
 */
package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.Osys

data class LoadExtRequest(
    val osys: Osys,
    val token: String,
    val load: Int = 1
)

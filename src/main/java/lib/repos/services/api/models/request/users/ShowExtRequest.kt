/*
 * Carries a login and an operating-system value together as one request.
 */
package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.Osys

/**
 * Unlike the other request classes, neither field has a default, so both must be given.
 */
data class ShowExtRequest(
    val login: String,
    val osys: Osys,
)

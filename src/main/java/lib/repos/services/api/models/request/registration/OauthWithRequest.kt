/*
 * Pairs a required Osys value and token with an optional id and email.
 */
package lib.repos.services.api.models.request.registration

import lib.repos.services.api.constants.parameters.Osys

data class OauthWithRequest(val osys: Osys, val token: String, val id: String? = null, val email: String? = null)

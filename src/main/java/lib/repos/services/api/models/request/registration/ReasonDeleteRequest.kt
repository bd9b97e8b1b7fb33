/*
 * Holds two optional reason strings, each null unless a value is passed.
 */
package lib.repos.services.api.models.request.registration

data class ReasonDeleteRequest(val reason: String? = null, val extraReason: String? = null)

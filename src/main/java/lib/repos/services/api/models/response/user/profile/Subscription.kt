/*
 * Wraps a single Elite value; it has no default, so construction must always supply it.
 */
package lib.repos.services.api.models.response.user.profile

data class Subscription(
    val elite: Elite
)

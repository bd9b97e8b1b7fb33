/*
 * Binds a mutable property reference to a SelfPreference so that get and set read and write its
 * selfProfile. A receiver of any other type makes both calls throw ClassCastException.
 */
package lib.repos.repositories.self

import kotlin.jvm.internal.MutablePropertyReference0Impl

import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.preferences.self.SelfPreference

private class FlowSelfProfileReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    SelfPreference::class.java,
    "selfProfile",
    "getSelfProfile()Llib/repos/services/api/models/response/user/profile/ProfileResponse;",
    0
) {
    override fun get() = (this.receiver as SelfPreference).selfProfile

    /**
     * A non-null value that is not a ProfileResponse throws ClassCastException before anything is
     * written.
     */
    override fun set(value: Any?) {
        (this.receiver as SelfPreference).selfProfile = value as ProfileResponse?
    }
}

/*
 * Binds a mutable property reference to a SelfPreference so that get reads and set writes its
 * tags. Any other receiver type makes either call throw ClassCastException.
 */
package lib.repos.repositories.self

import kotlin.jvm.internal.MutablePropertyReference0Impl

import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.preferences.self.SelfPreference

private class FlowSelfTagsReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    SelfPreference::class.java,
    "tags",
    "getTags()Llib/repos/services/api/models/response/others/tags/TagsResponse;",
    0
) {
    override fun get() = (this.receiver as SelfPreference).tags

    override fun set(value: Any?) {
        (this.receiver as SelfPreference).tags = value as TagsResponse?
    }
}

/*
 * Declares three stored read-write values on top of BasePreference: a measure type that is never
 * null, and a profile and a tag list that may be null.
 */
package lib.repos.services.preferences.self

import lib.repos.models.MetricMeasureType
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.preferences.BasePreference

interface SelfPreference : BasePreference {

    var metricMeasure: MetricMeasureType

    var selfProfile: ProfileResponse?

    var tags: TagsResponse?
}

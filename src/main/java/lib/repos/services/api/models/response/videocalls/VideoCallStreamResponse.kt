package lib.repos.services.api.models.response.videocalls

import lib.repos.services.api.models.response.base.BaseResponse

/**
 * Every field is nullable with a null default, so a response missing any key still parses; callers
 * must handle null for each.
 */
data class VideoCallStreamResponse(
        val channel: String? = null,

        // Stream source URL
        val input: String? = null,

        // Input audio, 1 - on, 0 - off
        val input_audio: Int? = null,

        // Stream key
        val key: String? = null,

        // Login of the cameras' owner
        val login: String? = null,

        // Stream destination URL
        val output: String? = null,

        // Output audio, 1 - on, 0 - off
        val output_audio: Int? = null,

        // Stream status – ready, disabled
        val status: String? = null
) : BaseResponse()

/*
 * Connect result holding ICE servers, signalUrl, max_duration and is_imitation, plus the stream
 * fields; every value is nullable with a null default.
 */
package lib.repos.services.api.models.response.videocalls

import lib.repos.services.api.models.response.base.BaseResponse

data class VideoCallConnectResponse(
    val iceServers: List<IceServer>? = null,
    val is_imitation: Int? = null,
    val max_duration: Int? = null,
    val signalUrl: String? = null,
    override val login: String? = null,
    override val channel: String? = null,
    override val input: String? = null,
    override val input_audio: Int? = null,
    override val key: String? = null,
    override val output: String? = null,
    override val output_audio: Int? = null,
    override val status: String? = null
) : BaseResponse(), VideoCallStream

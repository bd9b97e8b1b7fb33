/*
 * A value holder that implements VideoCallStream. Each property overrides a member of that
 * interface and defaults to null, so the object can be built with no arguments.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.videocalls.VideoCallStream

data class VideoCallAttach(
    override val channel: String?=null,
    override val input: String?=null,
    override val input_audio: Int?=null,
    override val key: String?=null,
    override val login: String?=null,
    override val output: String?=null,
    override val output_audio: Int?=null,
    override val status: String?=null
) : VideoCallStream

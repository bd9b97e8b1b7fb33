/*
 * Eight nullable, getter-only stream properties that VideoCallConnectResponse implements as
 * constructor overrides.
 */
package lib.repos.services.api.models.response.videocalls

interface VideoCallStream {
    val login: String?
    val channel: String?
    val input: String?
    val input_audio: Int?
    val key: String?
    val output: String?
    val output_audio: Int?
    val status: String?
}

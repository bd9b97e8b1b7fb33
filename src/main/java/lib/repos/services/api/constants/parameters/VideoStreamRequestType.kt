/*
 * Holds integer video streaming request codes from -2 to 2, with favorite and video call using
 * negative values.
 */
package lib.repos.services.api.constants.parameters

object VideoStreamRequestType {
	const val VIDEO_STREAMING_REQUEST_TYPE_FAVORITE = -1
	const val VIDEO_STREAMING_REQUEST_TYPE_NEWEST = 0
	const val VIDEO_STREAMING_REQUEST_TYPE_TRENDS = 1
	const val VIDEO_STREAMING_REQUEST_TYPE_NEAR = 2
	const val VIDEO_STREAMING_REQUEST_TYPE_VIDEOCALL = -2
}

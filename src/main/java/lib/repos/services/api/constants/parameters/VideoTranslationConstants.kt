/*
 * Collects permission request codes, long-polling call action codes and client role codes for
 * video translation.
 */
package lib.repos.services.api.constants.parameters

object VideoTranslationConstants {
	const val BASE_VALUE_PERMISSION = 0x0001
	const val PERMISSION_REQ_ID_CAMERA = 3
	/**
	 * 1 shifted left by 1 gives 2, and the shift at 117 gives 4, so the four permission codes (3,
	 * 2, 4, 5) are all different.
	 */
	const val PERMISSION_REQ_ID_RECORD_AUDIO = BASE_VALUE_PERMISSION shl 0x001
	const val VIDEO_LONGPOLLING_ACTION_CALL_START = 0
	const val VIDEO_LONGPOLLING_ACTION_CALL_END = 1
	const val PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = BASE_VALUE_PERMISSION shl 0x0002
	const val PERMISSION_REQ_ID_READ_PHONE_STATE = 5
	const val CLIENT_ROLE_AUDIENCE = 1
	const val CLIENT_ROLE_BROADCASTER = 2
}

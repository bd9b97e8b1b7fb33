package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import lib.logic.usecases.videocall.models.VideoCallRendersModel
import lib.logic.usecases.videocall.models.VideoCallStateModel
import lib.repos.models.Data
import lib.repos.models.Error

/**
 * Call session operations; state, errors and timer are exposed as flows for observers.
 */
interface VideoCallsUseCase {

    val state: Flow<VideoCallStateModel>
    val renders: VideoCallRendersModel
    val errors: Flow<Error>

    /**
     * If true, a call check will be performed before the start
     */
    var isCallAllowCheck: Boolean

    /**
     * Streams call state from long polling.
     */
    fun longPollEvents(): Flow<VideoCallStateModel>
    fun videoCallEvents(): Flow<VideoCallStateModel>
    /**
     * Emits incoming calls; null values may be emitted.
     */
    fun longPollIncoming(): Flow<VideoCallStateModel.Incoming?>

    val timer: Flow<String?>

    /**
     * The result reports success or failure as Data.
     */
    suspend fun outcomingCall(item: VideoCallStateModel.Outcoming): Data<Unit>
    suspend fun incomingCall(item: VideoCallStateModel.Incoming): Data<Unit>
    fun endCall(login: String)
    fun answerCall()
    fun endCall()

    /**
     * Video control (on/off a streaming video)
     */
    fun switchVideo(isEnabled: Boolean? = null)

    /**
     * Microphone control (on-off)
     */
    fun switchMic()

    /**
     * Speaker control (on-off)
     */
    fun switchSpeaker()

    /**
     * Switches the camera module
     */
    fun switchCamera()

    /**
     * Starts the video stream
     */
    fun startVideo()

    /**
     * Stops the video stream
     */
    fun stopVideo()
}

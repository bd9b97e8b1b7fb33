/*
 * Runs one video call at a time. It checks whether a call may start, opens the signalling socket,
 * builds the WebRTC peer connection and camera capturer, and releases all of it when the call
 * ends. Public entry points and the socket and peer callbacks share a few values: the state model,
 * the settings, the connect model and the local description. Each value has its own Mutex, and
 * changes are published through replaying state and timer flows and a conflated error channel. A
 * call can start only from None or End, and endVideoCall is the single path back to End. Answer,
 * switch-video and end keep their Job and return early while it is active, so repeated taps do not
 * overlap.
 */
package lib.logic.usecases.videocall

import android.app.Application
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log

import com.nhancv.webrtcpeer.rtc_comm.ws.DefaultSocketService
import com.nhancv.webrtcpeer.rtc_comm.ws.SocketService
import com.nhancv.webrtcpeer.rtc_peer.PeerConnectionClient
import com.nhancv.webrtcpeer.rtc_peer.SignalingParameters
import com.nhancv.webrtcpeer.rtc_peer.config.DefaultConfig
import com.nhancv.webrtcpeer.rtc_plugins.ProxyRenderer
import com.nhancv.webrtcpeer.rtc_plugins.RTCAudioManager

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Dispatchers

import lib.logic.extensions.getAudioManager
import lib.logic.extensions.getVibrator
import lib.logic.extensions.setAudioManagerMicMute
import lib.logic.extensions.setAudioManagerSpeakerOn
import lib.logic.extensions.isAudioManagerMicMute
import lib.logic.extensions.isAudioManagerSpeakerOn
import lib.logic.extensions.vibrate
import lib.logic.extensions.getUriFromRaw
import lib.logic.extensions.toTimerFormat
import lib.logic.extensions.isElite
import lib.logic.managers.lifecycle.AppLifecycleManager
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.logic.usecases.videocall.models.AudioStateModel
import lib.logic.usecases.videocall.models.TypeEndVideoCallModel
import lib.logic.usecases.videocall.models.VideoCallConnectModel
import lib.logic.usecases.videocall.models.VideoCallRendersModel
import lib.logic.usecases.videocall.models.VideoCallSettingsModel
import lib.logic.usecases.videocall.models.VideoCallStateModel
import lib.logic.usecases.videocall.models.VideoCallUserModel
import lib.logic.usecases.videocall.models.getTitle
import lib.logic.usecases.videocall.peer.VideoCallPeerConnectionListener
import lib.logic.usecases.videocall.peer.VideoCallsPeerEvent
import lib.logic.usecases.videocall.socket.VideoCallsSocketEvent
import lib.logic.usecases.videocall.socket.VideoCallsSocketListener
import lib.logic.usecases.videocall.socket.call
import lib.logic.usecases.videocall.socket.stop
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.billing.BillingRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.repositories.videocalls.VideoCallsRepository
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

import org.threeten.bp.Duration
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer

/**
 * Outcoming and incoming requests return Empty unless the state is None or End, so at most one
 * call's data is held at a time.
 */
class VideoCallsUseCaseImpl(
    internal val app: Application,
    private val dispatcher: CoroutineDispatcher,
    internal val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository,
    internal val videoCallsRepository: VideoCallsRepository,
    private val billingRepository: BillingRepository,
    internal val longPollUseCase: LongPollUseCase,
    internal val appLifecycleManager: AppLifecycleManager,
) : VideoCallsUseCase {

    // Audio
    var audioManagerRTC: RTCAudioManager? = null
    /**
     * Guards peerDescription, which setPeerDescModel writes and getPeerDescription polls.
     */
    private val peerDescMutex = Mutex()
    /**
     * Guards videoCallConnect; setCall rewrites it through updateConnectModel while other
     * coroutines read it.
     */
    private val connectMutex = Mutex()
    /**
     * Guards stateModel only; emitting to _state always happens after the lock is released.
     */
    private val stateMutex = Mutex()
    /**
     * Guards settingsModel so toggles from different coroutines do not overwrite each other.
     */
    private val settingsMutex = Mutex()
    /**
     * Every fire-and-forget job (answer, switches, end, timer, socket and peer callbacks) runs
     * here on the injected dispatcher.
     */
    private val scope = CoroutineScope(dispatcher)
    /**
     * Ringtone created by startPlayer; stopPlayer detaches it before stopping it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set by setAudioManager from the ringer mode; startPlayer reads it to decide between
     * vibration and sound.
     */
    private var audioState: AudioStateModel = AudioStateModel.Silent
    /**
     * Audio mode saved in setAudioManager and put back by setAudioManagerDefault; stays
     * MODE_NORMAL if setAudioManager never ran.
     */
    private var defaultAudioMode = AudioManager.MODE_NORMAL

    /**
     * The other party, set when a call starts; it feeds the Talk state, the timer pings and the
     * End title.
     */
    var companionUserModel: VideoCallUserModel? = null

    // Call
    private var timerJob: Job? = null
    /**
     * Seconds of talk time; setStartTimer resets it and endVideoCall formats it into the End
     * status.
     */
    private var timerCounter: Long = 0

    /**
     * Local session description reported by the peer side; answerCall cannot send its call message
     * until this is set.
     */
    private var peerDescription: VideoCallsPeerEvent.Description? = null
    /**
     * Connection data from startVideoCall plus isCallStarter; null until the first call starts.
     */
    private var videoCallConnect: VideoCallConnectModel? = null
    /**
     * None and End are the idle states that let a new call start.
     */
    private var stateModel: VideoCallStateModel = VideoCallStateModel.None
    /**
     * Evaluated at construction: it turns the speaker on and unmutes the mic on the device, then
     * stores what the audio manager reports back.
     */
    private var settingsModel: VideoCallSettingsModel =
        VideoCallSettingsModel(
            isSelfVideo = true,
            isSpeakerOn = app.run {
                setAudioManagerSpeakerOn(true)
                isAudioManagerSpeakerOn()
            },
            isMicMute = app.run {
                setAudioManagerMicMute(false)
                isAudioManagerMicMute()
            },
        )

    /**
     * replay = 1 gives new collectors the latest state at once; DROP_OLDEST means emit never
     * suspends.
     */
    private val _state = MutableSharedFlow<VideoCallStateModel>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Same replay policy, holding the latest formatted elapsed time.
     */
    private val _timer = MutableSharedFlow<String>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * CONFLATED keeps only the newest undelivered error; internal so helper functions given this
     * instance can send to it.
     */
    internal val _error = Channel<Error>(Channel.CONFLATED)
    private val _close = Channel<Unit>(Channel.CONFLATED)
    override val state: Flow<VideoCallStateModel> = _state.asSharedFlow()
    override val timer: Flow<String> = _timer.asSharedFlow()
    /**
     * receiveAsFlow hands each error to exactly one collector, not to every collector.
     */
    override val errors: Flow<Error> = _error.receiveAsFlow()

    // Socket
    private var socketService: SocketService = DefaultSocketService(app)

    // Peer
    private var signalingParameters: SignalingParameters? = null
    /**
     * Created in setPeer and cleared in release; while it is null, the camera helpers return
     * false.
     */
    private var defaultConfig: DefaultConfig? = null
    /**
     * One client per call, built in setPeer and closed and nulled in release.
     */
    var peerConnectionClient: PeerConnectionClient? = null
    var peerConnectionParameters: PeerConnectionClient.PeerConnectionParameters? = null

    /**
     * Created once in init and shared by every call's peer client and renderers.
     */
    private val eglBase: EglBase
    /**
     * Proxies passed to the peer connection; release clears their targets after each call.
     */
    private var localProxyRenderer: ProxyRenderer
    private var remoteProxyRenderer: ProxyRenderer

    /**
     * When true, outcomingCall runs the billing and permission check before connecting.
     */
    override var isCallAllowCheck: Boolean = false

    // Jobs
    private var endJob: Job? = null
    private var switchVideoJob: Job? = null
    private var answerJob: Job? = null

    companion object {
        private const val TAG = "VideoCallsUseCase"
    }

    /**
     * Runs after the property initializers above, including settingsModel, so this mute comes
     * after the settings snapshot was taken.
     */
    init {
        app.setAudioManagerMicMute(true)

        eglBase = EglBase.create()
        localProxyRenderer = ProxyRenderer()
        remoteProxyRenderer = ProxyRenderer()
    }

    private fun isCaptureToTexture(): Boolean {
        // False whenever no DefaultConfig exists, for example between calls.
        return defaultConfig?.isCaptureToTexture == true
    }

    private fun isUseCamera2(): Boolean {
        // Camera2 is used only if the device supports it and the current config also requests it.
        return Camera2Enumerator.isSupported(app) && defaultConfig?.isUseCamera2 == true
    }

    private fun isVideoCallEnabled(): Boolean {
        // False until setPeer creates the parameters, so setCapturer then passes no capturer.
        return peerConnectionParameters?.videoCallEnabled == true
    }

    private fun isInitiator(): Boolean {
        return signalingParameters?.initiator == true
    }

    /**
     * Each read builds a new wrapper around the same EglBase and the same two proxy renderers.
     */
    override val renders: VideoCallRendersModel
        get() = VideoCallRendersModel(
            eglBase = eglBase,
            localRenderer = localProxyRenderer,
            remoteRenderer = remoteProxyRenderer,
        )

    /**
     * Each invocation calls startLongPoll again; buffer lets the poll keep producing while a slow
     * collector handles an item.
     */
    override fun longPollEvents(): Flow<VideoCallStateModel> =
        longPollUseCase.startLongPoll()
            .buffer()
            .mapSuccess<TypeLongPoll>()
            .mapSuccess<LongPollModels>()
            .mapNotNull()

    /**
     * Re-emits every long-poll item unchanged, inside a cold flow.
     */
    override fun videoCallEvents(): Flow<VideoCallStateModel> = flow {
        longPollEvents().collect { item ->
            emit(item)
        }
    }

    override fun longPollIncoming(): Flow<VideoCallStateModel.Incoming> =
        longPollEvents()
            .filter {
                // Outcoming items pass this filter but are dropped by the cast below, so only
                // Incoming items reach collectors.
                it is VideoCallStateModel.Outcoming || it is VideoCallStateModel.Incoming
            }
            .mapNotNull {
                it as? VideoCallStateModel.Incoming
            }

    /*
     * Outcoming call
     */

    private suspend fun isVideoCallAllow(item: VideoCallStateModel.Outcoming): Data<Unit> {

        // Elite check
        val selfProfile = when (val data = selfRepository.getSelfProfile()) {
            is Success -> data.value
            is Error -> return data
        }
        // Checks run in this order: elite self, then companion permission, then a price query via
        // addContact(login, false), and a second addContact with true only when the balance covers
        // the cost. Any repository Error is returned immediately.
        if (selfProfile.isElite) {
            return Success(Unit)
        }

        // Companion allows video calls
        val companionProfile = when (val data = usersRepository.getUserProfile(item.user.login)) {
            is Success -> data.value
            is Error -> return data
        }
        // Calling a companion who allows video calls costs nothing, so billing is skipped.
        if (companionProfile.is_allow_video_call.mapToBoolean()) {
            return Success(Unit)
        }

        // Price of the contact
        val paymentResponse = when (val data = billingRepository.addContact(item.user.login, false)) {
            is Success -> data.value
            is Error -> return data
        }

        // A missing balance or cost counts as 0. Example: balance missing and cost 30 gives 0 <
        // 30, so LowBalance; both missing gives 0 < 0 false, so the paid addContact runs.
        val balance = selfProfile.blocks?.balance?.balance ?: 0
        val cost = paymentResponse.cost ?: 0
        return if (balance < cost) {
            Error(ApiError.LowBalance())
        } else {
            // The same request with the flag set to true; toUnit drops its payload and keeps the
            // outcome.
            billingRepository.addContact(item.user.login, true).toUnit()
        }
    }

    /**
     * Any active call makes this return Empty. The launched outcomingCall2 is a child of
     * withContext, so this function does not return until that child also finishes.
     */
    override suspend fun outcomingCall(item: VideoCallStateModel.Outcoming): Data<Unit> =
        withContext(dispatcher) {
            if (!isDefaultState()) {
                return@withContext Empty
            }

            this@VideoCallsUseCaseImpl.companionUserModel = item.user

            // With null settings, the current settings stay in effect.
            if (item.settings != null) {
                setSettingsModel(item.settings)
            }

            // Flow
            val modelNew = item.copy(settings = getSettingsModel())
            // The Outcoming state is emitted before the payment check, so the UI shows the call
            // while billing runs.
            flowStateModel(modelNew)

            // Outcoming flow
            launch { outcomingCall2(this@VideoCallsUseCaseImpl, item) }

            // Payment
            if (isCallAllowCheck) {
                // State is already Outcoming here, so endVideoCall emits End. The error is also
                // sent to errors and returned to the caller.
                val allowed = isVideoCallAllow(item)
                if (allowed is Error) {
                    endVideoCall(isLongPoll = false, error = allowed)
                    _error.send(allowed)
                    return@withContext allowed
                }
            }

            // Connect
            when (val data = startVideoCall(item.user)) {
                is Error -> data
                is Success -> {
                    // isCallStarter = true makes setAnswerCompanion start the timer and emit Talk
                    // when the companion answers.
                    val connectModel = data.value.copy(isCallStarter = true)
                    setConnectModel(connectModel)
                    setSocketConnect(data.value)
                    data.toUnit()
                }
            }
        }

    /*
     * Incoming call
     */
    override suspend fun incomingCall(item: VideoCallStateModel.Incoming): Data<Unit> =
        withContext(dispatcher) {
            // Same guard as outgoing calls: nothing happens unless the state is None or End.
            if (!isDefaultState()) {
                return@withContext Empty
            }

            this@VideoCallsUseCaseImpl.companionUserModel = item.user

            if (item.settings != null) {
                setSettingsModel(item.settings)
            }

            // Flow
            val modelNew = item.copy(
                settings = getSettingsModel(),
            )
            flowStateModel(modelNew)

            // Incoming flow
            if (!item.isAutoAnswer) {
                // Ringing is skipped for auto-answer. As a child of withContext, incomingCall2
                // delays this function's return until it completes.
                launch { incomingCall2(this@VideoCallsUseCaseImpl, item) }
            }

            // Connect
            when (val data = startVideoCall(item.user)) {
                is Error -> data
                is Success -> {
                    // isCallStarter = false: this side moves to Talk through answerCall, not
                    // setAnswerCompanion.
                    val connectModel = data.value.copy(isCallStarter = false)
                    setConnectModel(connectModel)
                    setSocketConnect(data.value)
                    // Called right after the socket connects; answerCall itself waits for the
                    // local description.
                    if (item.isAutoAnswer) {
                        answerCall()
                    }
                    data.toUnit()
                }
            }
        }

    /**
     * If an answer is already running, a second tap is ignored.
     */
    override fun answerCall() {
        if (answerJob?.isActive == true) {
            return
        }
        answerJob = scope.launch {
            // Any state other than Incoming ends the job, so answering twice or after End does
            // nothing.
            val stateModel = getStateModel()
            // Only an Incoming call can be answered.
            if (stateModel !is VideoCallStateModel.Incoming) {
                return@launch
            }

            // The ringtone stops and the timer starts before the description is ready, so waiting
            // time is counted.
            stopPlayer()
            setStartTimer()

            // Any missing piece ends the job without sending the call message or emitting Talk.
            val user: VideoCallUserModel = companionUserModel
                ?: return@launch

            // Polls for up to 60 s; a timeout yields null and ends the job here.
            val sdp = getPeerDescription()?.desc?.description
                ?: return@launch
            val from = getConnectModel()?.from
                ?: return@launch
            val to = getConnectModel()?.to
                ?: return@launch

            // Talk is emitted only after the call message has been passed to the socket.
            socketService.call(from, to, sdp)

            // UI state
            val settings = getSettingsModel()
            flowStateModel(
                VideoCallStateModel.Talk(
                    user = user,
                    settings = settings
                )
            )
        }
    }

    override fun endCall() {
        // isLongPoll = false means the end type is never Cancel here; with no error it is Normal.
        endVideoCall(isLongPoll = false, error = null)
    }

    /**
     * Only asks the repository to close the call for that login; local state, socket and peer are
     * not touched.
     */
    override fun endCall(login: String) {
        scope.launch {
            videoCallsRepository.close(login)
        }
    }

    override fun stopVideo() {
        // Passes a fixed value; switchVideo treats null as a toggle instead.
        switchVideo(isEnabled = false)
    }

    override fun startVideo() {
        switchVideo(isEnabled = true)
    }

    /**
     * Ignored outside Talk or while a previous switch runs. Null toggles: isSelfVideo true gives
     * false. The server is told first, and the local source changes only if it accepts.
     */
    override fun switchVideo(isEnabled: Boolean?) {
        if (switchVideoJob?.isActive == true) {
            return
        }
        switchVideoJob = scope.launch {
            if (getStateModel() !is VideoCallStateModel.Talk) {
                return@launch
            }

            val companionUser = companionUserModel
                ?: return@launch
            val isVideoNew = isEnabled ?: !getSettingsModel().isSelfVideo

            val result = videoCallsRepository.isAudio(
                companionUser.login,
                isVideoNew,
            )
            if (result is Error) {
                // A NotFound result is dropped silently; other errors go to errors. In both cases
                // video and settings stay unchanged.
                if (result.type !is ApiError.NotFound) {
                    _error.send(result)
                }
                return@launch
            }

            if (isVideoNew) {
                peerConnectionClient?.startVideoSource()
            } else {
                peerConnectionClient?.stopVideoSource()
            }

            // Settings are updated and the state is re-emitted only after the server call
            // succeeded.
            flowSettingsStateModel { settings ->
                settings.settingsVideoAction(isVideoNew)
            }
        }
    }

    override fun switchSpeaker() {
        // Not single-flight like switchVideo; rapid toggles are serialised by settingsMutex and
        // each one flips the current value.
        scope.launch {
            flowSettingsStateModel { settings ->
                settings.settingsSpeakerAction()
            }
        }
    }

    override fun switchMic() {
        scope.launch {
            flowSettingsStateModel { settings ->
                settings.settingsMicAction()
            }
        }
    }

    override fun switchCamera() {
        // Does nothing while no peer client exists.
        peerConnectionClient?.switchCamera()
    }


    /*
     * Video call states
     */
    private suspend fun isDefaultState(): Boolean {
        // None and End both count as idle, so a new call may start right after a previous one
        // ended.
        return when (getStateModel()) {
            is VideoCallStateModel.None, is VideoCallStateModel.End -> true
            else -> return false
        }
    }


    /**
     * The lock covers only the assignment; another coroutine may change stateModel before this
     * emit runs.
     */
    private suspend fun flowStateModel(item: VideoCallStateModel) {
        setStateModel(item)
        _state.emit(item)
    }

    /**
     * The action runs under stateMutex, so read-modify-write is atomic. The Mutex is not
     * reentrant, so the action must not call getStateModel or setStateModel.
     */
    private suspend fun flowStateModel(
        action: suspend (VideoCallStateModel) -> VideoCallStateModel
    ) {
        val newItem = stateMutex.withLock {
            stateModel = action(stateModel)
            stateModel
        }
        _state.emit(newItem)
    }

    private suspend fun setStateModel(item: VideoCallStateModel) {
        stateMutex.withLock {
            stateModel = item
        }
    }

    private suspend fun getStateModel(): VideoCallStateModel {
        return stateMutex.withLock { stateModel }
    }


    /*
     * Video call settings
     */
    private suspend fun setSettingsModel(item: VideoCallSettingsModel) {
        // Replaces the settings wholesale; the state is not re-emitted here.
        settingsMutex.withLock {
            settingsModel = item
        }
    }

    private suspend fun getSettingsModel(): VideoCallSettingsModel {
        return settingsMutex.withLock { settingsModel }
    }

    /**
     * Each call builds a fresh update object bound to this instance and applies it to the
     * receiver.
     */
    private suspend fun VideoCallSettingsModel.settingsSpeakerAction() = SwitchSpeakerUpdate(this@VideoCallsUseCaseImpl)(this)

    private suspend fun VideoCallSettingsModel.settingsMicAction() = SwitchMicUpdate(this@VideoCallsUseCaseImpl)(this)

    /**
     * Takes settingsMutex and then stateMutex one after the other, never nested, so their order
     * cannot deadlock.
     */
    private suspend fun flowSettingsStateModel(
        action: suspend (VideoCallSettingsModel) -> VideoCallSettingsModel,
    ) {
        val newModel = settingsMutex.withLock {
            settingsModel = action(settingsModel)
            settingsModel
        }
        flowStateModel { state ->
            newModel.settingsStateAction(state)
        }
    }

    /*
     * Peer description
     */
    suspend fun setPeerDescModel(item: VideoCallsPeerEvent.Description) {
        // Public so the peer event handling can store the local description that answerCall waits
        // for.
        peerDescMutex.withLock {
            peerDescription = item
        }
    }

    private suspend fun getPeerDescModel(): VideoCallsPeerEvent.Description? {
        return peerDescMutex.withLock { peerDescription }
    }

    private suspend fun getPeerDescription(): VideoCallsPeerEvent.Description? {
        // Checks every 100 ms for up to 60 000 ms, about 600 checks; returns null if nothing
        // arrives.
        return withTimeoutOrNull(60 * 1000L) {
            var item: VideoCallsPeerEvent.Description? =
                getPeerDescModel()
            while (item == null) {
                delay(100L)
                item = getPeerDescModel()
            }
            item
        }
    }

    /*
     * Connect
     */
    private suspend fun setConnectModel(item: VideoCallConnectModel) {
        connectMutex.withLock {
            videoCallConnect = item
        }
    }

    private suspend fun updateConnectModel(
        action: (VideoCallConnectModel) -> VideoCallConnectModel,
    ) {
        // Does nothing when no connect model is stored yet.
        connectMutex.withLock {
            videoCallConnect = videoCallConnect?.let { action(it) }
        }
    }

    private suspend fun getConnectModel(): VideoCallConnectModel? {
        return connectMutex.withLock { videoCallConnect }
    }

    /*
     * Video call start
     */
    private suspend fun startVideoCall(user: VideoCallUserModel): Data<VideoCallConnectModel> =
        coroutineScope {
            // Both requests start together. If the profile fails, coroutineScope still waits for
            // the call request before returning the error.
            val callDeferred = async { startVideoCallCall(this@VideoCallsUseCaseImpl, user) }
            val profileDeferred = async {
                startVideoCallProfile(this@VideoCallsUseCaseImpl)
            }
            val profile = when (val value = profileDeferred.await()) {
                is Success -> value.value
                is Error -> {
                    _error.send(value)
                    endVideoCall(isLongPoll = false, error = null)
                    return@coroutineScope value
                }
            }

            when (val value = callDeferred.await()) {
                is Success -> {
                    // A mapping that yields null becomes Empty, which the callers' when on Error
                    // and Success does not catch.
                    mapToVideoCallConnectModel(profile, value.value)
                        ?.let { Success(it) }
                        ?: Empty
                }
                is Error -> {
                    // Only LowBalance is passed on, which makes the End type LowBalance; other
                    // failures end as Normal.
                    when (value.type) {
                        is ApiError.LowBalance -> {
                            endVideoCall(isLongPoll = false, error = value)
                        }
                        else -> {
                            endVideoCall(isLongPoll = false, error = null)
                        }
                    }
                    _error.send(value)
                    value
                }
            }
        }

    /*
     * Video call end
     */
    internal fun endVideoCall(isLongPoll: Boolean = false, error: Error? = null) {
        // A second end request while one runs is ignored; the state check below also ignores it
        // when idle.
        if (endJob?.isActive == true) {
            return
        }
        endJob = scope.launch {
            if (isDefaultState()) {
                return@launch
            }

            // Socket stop
            socketService.stop()

            // Timer stop
            timerJob?.cancel()

            // Model
            val userTitle = companionUserModel?.getTitle() ?: "-"
            val timerTextValue: String = Duration.ofSeconds(timerCounter).toTimerFormat()
            val stateModel = getStateModel()
            // Cancel only for a long-poll end while still Outcoming; LowBalance when the error
            // says so; otherwise Normal. Example: the caller hangs up their own outgoing call, so
            // Normal.
            val typeEnd = when {
                isLongPoll && stateModel is VideoCallStateModel.Outcoming -> {
                    TypeEndVideoCallModel.Cancel
                }
                error?.type is ApiError.LowBalance -> {
                    TypeEndVideoCallModel.LowBalance
                }
                else -> {
                    TypeEndVideoCallModel.Normal
                }
            }

            // Runs alongside terminate as a child, so this job finishes only after it completes.
            launch { endVideoCallAction(this@VideoCallsUseCaseImpl) }

            // End
            terminate()

            // State
            flowStateModel(
                VideoCallStateModel.End(
                    info = userTitle,
                    status = timerTextValue,
                    type = typeEnd,
                )
            )
        }
    }

    /**
     * Cancels any previous timer, emits the zero value, then counts once per second. The helper is
     * launched at counts 0, 3, 6 and so on. delay throws on cancellation, so the loop also stops
     * there.
     */
    private fun setStartTimer() {
        timerJob?.cancel()
        timerJob = scope.launch {
            timerCounter = 0
            if (isActive.not()) {
                return@launch
            }
            _timer.emit(Duration.ofSeconds(timerCounter).toTimerFormat())
            while (true) {
                if (timerCounter % 3 == 0L) {
                    this@VideoCallsUseCaseImpl.companionUserModel?.login?.let {
                        launch { setStartTimerAction(this@VideoCallsUseCaseImpl, it) }
                    }
                }
                delay(1000)
                timerCounter++
                if (isActive.not()) {
                    return@launch
                }
                _timer.emit(Duration.ofSeconds(timerCounter).toTimerFormat())
            }
        }
    }

    suspend fun setUpdate(item: VideoCallStateModel.Update) {
        // Applies a server-sent update to the settings, then recomputes and emits the state.
        flowSettingsStateModel { settings ->
            settings.settingsUpdateAction(item)
        }
    }

    fun onSocketEvent(event: VideoCallsSocketEvent) {
        // Each socket event gets its own coroutine; with a multi-threaded dispatcher, two events
        // may be handled at the same time.
        scope.launch {
            onSocketEventAction(this@VideoCallsUseCaseImpl, event)
        }
    }

    fun onPeerEvent(event: VideoCallsPeerEvent) {
        // Same pattern as onSocketEvent, for peer events.
        scope.launch {
            onPeerEventAction(this@VideoCallsUseCaseImpl, event)
        }
    }

    /*
     * Video call terminate
     */
    private suspend fun terminate() {
        // Order: silence the ringtone, release peer and audio routing, then restore the device
        // audio mode.
        stopPlayer()
        release()
        setAudioManagerDefault()
    }

    private suspend fun release() {

        // Peer
        signalingParameters = null
        defaultConfig = null
        peerConnectionParameters = null
        // Renderer targets are cleared before the peer client is closed.
        localProxyRenderer.setTarget(null)
        remoteProxyRenderer.setTarget(null)
        peerConnectionClient?.close()
        peerConnectionClient = null
        // Clearing the description makes the next answerCall wait for a fresh one and not reuse
        // the old SDP.
        peerDescMutex.withLock {
            peerDescription = null
        }

        // Audio
        withContext(Dispatchers.Main) {
            // Stopped on the main thread; the field is public and is assigned outside the shown
            // methods.
            audioManagerRTC?.stop()
            audioManagerRTC = null
        }
    }

    private fun setAudioManagerDefault() {
        app.getAudioManager()?.also {
            // Restores the saved mode, but turns the speakerphone off no matter what it was
            // before.
            it.mode = defaultAudioMode
            it.isSpeakerphoneOn = false
        }
    }

    /**
     * Maps the ringer mode to audioState; the caller is always forced to Sound, so its ringback
     * plays even in silent mode. Nothing changes if there is no audio manager.
     */
    fun setAudioManager(isCallStarter: Boolean) {
        app.getAudioManager()?.also {
            defaultAudioMode = it.mode
            audioState = when (it.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> AudioStateModel.Default
                AudioManager.RINGER_MODE_SILENT -> AudioStateModel.Silent
                AudioManager.RINGER_MODE_VIBRATE -> AudioStateModel.Vibrate
                else -> AudioStateModel.Default
            }
            if (isCallStarter) {
                audioState = AudioStateModel.Sound
            }
        }
    }

    // Audio
    fun onAudioEvents(
        selectedAudioDevice: RTCAudioManager.AudioDevice?,
        availableAudioDevices: Set<RTCAudioManager.AudioDevice?>?,
    ) {
        // Only logs the device change; routing is not changed here.
        Log.d(TAG, "onAudioEvents($selectedAudioDevice, $availableAudioDevices)")
    }

    internal fun startPlayer(
        isCallStarter: Boolean,
        soundRes: Int,
        useVibrate: Boolean = false,
    ) {
        try {
            // Stops any current sound first, so only one player exists.
            stopPlayer()

            // Vibration
            val isVibrator = app.getVibrator()?.hasVibrator() == true
            val isVibrateAllow = audioState is AudioStateModel.Default ||
                audioState is AudioStateModel.Vibrate
            // Only the callee vibrates. Example: callee with ringer on vibrate gets vibration and
            // no sound; the caller (Sound) gets sound and no vibration.
            if (!isCallStarter && isVibrator && isVibrateAllow) {
                if (useVibrate) {
                    app.getVibrator()?.vibrate(longArrayOf(0, 100, 500))
                } else {
                    app.getVibrator()?.cancel()
                }
            }

            // Sound
            val isSoundAllow = audioState is AudioStateModel.Default ||
                audioState is AudioStateModel.Sound
            if (isSoundAllow) {
                mediaPlayer = MediaPlayer.create(
                    app, app.getUriFromRaw(soundRes)
                ).apply {
                    // Loops until stopPlayer runs.
                    isLooping = true
                    setVolume(1f, 1f)
                    start()
                }
            }

        } catch (error: Throwable) {
            // Failures while creating or starting the player are logged, and the call goes on
            // without sound.
            Log.e(TAG, "startPlayer()", error)
        }
    }

    private fun stopPlayer() {
        // The field is swapped at once, so a startPlayer that follows cannot have its new player
        // stopped by this pending job.
        val player = mediaPlayer
        mediaPlayer = null
        scope.launch(dispatcher) {
            try {
                app.getVibrator()?.cancel()
                player?.also {
                    it.stop()
                    it.release()
                }
            } catch (error: Throwable) {
                Log.e(TAG, "startPlayer()", error)
            }
        }
    }

    /*
     * Socket call back
     */
    private fun setSocketConnect(item: VideoCallConnectModel) {
        // ICE servers
        signalingParameters = SignalingParameters(item.iceServers, true, null, null, null, null, null)

        // Connect
        val listener = VideoCallsSocketListener(
            videoCallConnect = item,
            socketService = socketService,
            onEvent = ::onSocketEvent
        )
        // Uses the connect model's ICE servers and signal host; socket callbacks come back through
        // onSocketEvent.
        socketService.connect(item.signalHost, listener)
    }

    /*
     * Peer
     */
    suspend fun setCall(from: String, to: String, isHost: Boolean) {
        // Stores from, to and isHost first. setPeer must run before setCapturer, because the
        // capturer needs the client and parameters that setPeer creates.
        updateConnectModel { item -> setCallAction(item, isHost, from, to) }

        setPeer(from = from)
        setCapturer(from = from)

        withContext(Dispatchers.Main) {
            setCallMain(this@VideoCallsUseCaseImpl)
        }
    }

    private suspend fun setPeer(from: String) {
        // Returns without building a peer if there is no connect model or signalling parameters,
        // for example after release.
        val data = getConnectModel()
            ?: return

        val signalingParameters = signalingParameters
            ?: return

        // The client and parameters are passed as lambdas, so the listener reads the current
        // values; the client is created only after the listener.
        val peerConnectionListener = VideoCallPeerConnectionListener(
            from,
            data,
            socketService,
            signalingParameters,
            { peerConnectionClient },
            { peerConnectionParameters },
            ::onPeerEvent,
        )

        // A new config for every call, so camera choices are read again each time.
        defaultConfig = DefaultConfig()

        peerConnectionParameters = defaultConfig?.createPeerConnectionParams()
        peerConnectionClient =
            PeerConnectionClient(app, eglBase, peerConnectionParameters, peerConnectionListener)
        peerConnectionClient?.createPeerConnectionFactory(PeerConnectionFactory.Options())
    }

    private fun setCapturer(from: String) {
        // A capturer is created only when the connection parameters enable video.
        val videoCapturer = if (isVideoCallEnabled()) {
            getVideoCapturer()
        } else {
            null
        }

        peerConnectionClient?.also {
            it.createPeerConnection(
                from,
                localProxyRenderer,
                remoteProxyRenderer,
                videoCapturer,
                signalingParameters
            )
            // An offer is created right after the connection, on whichever side reaches setCall.
            it.createOffer(from)
        }
    }

    private fun getVideoCapturer(): VideoCapturer? {
        return if (isUseCamera2()) {
            // With Camera2 but no texture capture, no capturer is returned.
            if (!isCaptureToTexture()) {
                // Camera2 captures only to texture
                null
            } else {
                Camera2Enumerator(app).getCapturer()
            }
        } else {
            Camera1Enumerator(isCaptureToTexture()).getCapturer()
        }
    }

    fun setDescription(from: String, description: SessionDescription) {
        // Does nothing for the remote description if no client exists.
        peerConnectionClient?.setRemoteDescription(from, description)
        if (isInitiator().not()) {
            peerConnectionClient?.createAnswer(from)
        }
    }

    /**
     * Builds the peer first. Only the caller then stops the ringback, starts the timer and emits
     * Talk; the callee does this in answerCall.
     */
    suspend fun setAnswerCompanion(from: String, to: String, isHost: Boolean) {
        setCall(from, to, isHost)

        val connect = getConnectModel() ?: return

        if (connect.isCallStarter) {
            stopPlayer()
            setStartTimer()

            val user = this@VideoCallsUseCaseImpl.companionUserModel ?: return

            // UI state
            val settings = getSettingsModel()
            flowStateModel(
                VideoCallStateModel.Talk(
                    user = user,
                    settings = settings
                )
            )
        }
    }

    fun setIceCandidate(item: VideoCallsSocketEvent.Candidate) {
        // Candidates that arrive with no peer client are dropped.
        peerConnectionClient?.addRemoteIceCandidate(item.from, item.candidate)
    }
}

/*
 * Holds the EGL context with the local and remote video renderers, passed as one value.
 */
package lib.logic.usecases.videocall.models

import com.nhancv.webrtcpeer.rtc_plugins.ProxyRenderer

import org.webrtc.EglBase

data class VideoCallRendersModel(
        val eglBase: EglBase,
        val localRenderer: ProxyRenderer,
        val remoteRenderer: ProxyRenderer,
)

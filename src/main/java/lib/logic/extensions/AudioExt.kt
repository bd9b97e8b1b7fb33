/*
 * Context and Vibrator helpers that read, set and toggle speakerphone and microphone-mute state,
 * and that play a vibration pattern. Every audio call goes through getAudioManager. When no
 * AudioManager is available, reads return false and writes do nothing. Exceptions are logged and
 * swallowed, so callers never see a failure.
 */
package lib.logic.extensions

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

private const val TAG = "AudioManager"

/**
 * A missing AudioManager or an exception both report false, so the speaker is treated as off.
 */
fun Context.isAudioManagerSpeakerOn(): Boolean = try {
    val isOn = getAudioManager()?.isSpeakerphoneOn ?: false
    isOn
} catch (ex: Exception) {
    Log.e(TAG, "isAudioManagerSpeakerOn - get", ex)
    false
}

fun Context.setAudioManagerSpeakerOn(
    value: Boolean
) {
    try {
        getAudioManager()?.isSpeakerphoneOn = value
    } catch (ex: Exception) {
        Log.e(TAG, "isAudioManagerSpeakerOn - set", ex)
    }
}

fun Context.isAudioManagerMicMute(): Boolean = try {
    val isMute = getAudioManager()?.isMicrophoneMute ?: false
    isMute
} catch (ex: Exception) {
    Log.e(TAG, "isAudioManagerMicMute - get", ex)
    false
}

fun Context.setAudioManagerMicMute(
    value: Boolean
) {
    try {
        getAudioManager()?.isMicrophoneMute = value
    } catch (ex: Exception) {
        Log.e(TAG, "isAudioManagerMicMute - set", ex)
    }
}

/**
 * Reads, inverts and writes, then returns the inverted value without reading it back. If the write
 * was skipped or failed, the returned value may not match the device.
 */
fun Context.switchAudioManagerSpeaker(): Boolean {
    val isOn = !isAudioManagerSpeakerOn()
    setAudioManagerSpeakerOn(isOn)
    return isOn
}

/**
 * Same read-invert-write pattern as the speaker toggle, so the returned mute flag is the requested
 * state, not a confirmed one.
 */
fun Context.switchAudioManagerMic(): Boolean {
    val isMute = !isAudioManagerMicMute()
    setAudioManagerMicMute(isMute)
    return isMute
}

/**
 * API 26 and above take the VibrationEffect waveform path, and older versions use the deprecated
 * array overload. A repeat index of -1 plays the pattern once.
 */
fun Vibrator.vibrate(pattern: LongArray) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrate(VibrationEffect.createWaveform(pattern, -1))
    } else {
        vibrate(pattern, -1)
    }
}

/**
 * The safe cast yields null instead of throwing when the service is missing or has an unexpected
 * type.
 */
fun Context.getAudioManager(): AudioManager? {
    return getSystemService(Context.AUDIO_SERVICE) as? AudioManager
}

fun Context.getVibrator(): Vibrator? {
    return getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
}

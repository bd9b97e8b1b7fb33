// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Audio routing of a call: while started, the audio is in communication mode with the audio focus,
 * and it goes to a wired headset when one is plugged in, otherwise to the speaker phone or the
 * earpiece as chosen at start. Each change of the route is reported to the events. Stop restores
 * the audio state found at start.
 */
public class RTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAudioDevice(intent.getIntExtra("state", 0) == 1);
        }
    };

    private AudioManagerEvents events;
    private boolean speakerDefault;
    private boolean started;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private int savedMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;

    private RTCAudioManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RTCAudioManager create(Context context) {
        return new RTCAudioManager(context);
    }

    /** @param speakerDefault route to the speaker phone rather than the earpiece when no headset is plugged in */
    @SuppressWarnings("deprecation")
    public void start(AudioManagerEvents events, boolean speakerDefault) {
        if (started || audioManager == null) return;
        started = true;
        this.events = events;
        this.speakerDefault = speakerDefault;
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDevice(audioManager.isWiredHeadsetOn());
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        if (!started) return;
        started = false;
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(focusListener);
        selectedDevice = AudioDevice.NONE;
        events = null;
    }

    @SuppressWarnings("deprecation")
    private void updateAudioDevice(boolean wiredHeadset) {
        if (!started) return;
        boolean earpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        Set<AudioDevice> available = new LinkedHashSet<>();
        // This stub never offers or selects BLUETOOTH, unlike the library's audio manager, which
        // also routes the audio to a Bluetooth headset.
        available.add(AudioDevice.SPEAKER_PHONE);
        if (wiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (earpiece) {
            available.add(AudioDevice.EARPIECE);
        }
        AudioDevice selected = wiredHeadset ? AudioDevice.WIRED_HEADSET
                : speakerDefault || !earpiece ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (selected != selectedDevice && events != null) {
            selectedDevice = selected;
            events.onAudioDeviceChanged(selected, Collections.unmodifiableSet(available));
        }
        selectedDevice = selected;
    }
}

// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_peer;

import android.content.Context;
import android.util.Log;

import com.nhancv.webrtcpeer.rtc_plugins.ProxyRenderer;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The peer connection side of a call. WebRTC media needs the native library, which is not loaded
 * here, so this client keeps the state of each peer connection (by key) and reports through
 * PeerConnectionEvents what follows from that state: the local offer or answer for the media it
 * would send, errors for steps taken out of order, stats of the recorded state, and the close.
 * It gathers no ICE candidates and moves no media. All work runs in order on one thread, and the
 * events are reported from that thread.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    private static final String ICE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** The media settings of a call. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        /** Kbps; 0 or less leaves the bitrate open. */
        public final int videoMaxBitrate;

        public PeerConnectionParameters(boolean videoCallEnabled, int videoMaxBitrate) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoMaxBitrate = videoMaxBitrate;
        }
    }

    /** Events of the peer connections, each with the key of its peer connection first. */
    public interface PeerConnectionEvents {
        void onLocalDescription(String key, SessionDescription sdp);

        void onIceCandidate(String key, IceCandidate candidate);

        void onIceCandidatesRemoved(String key, IceCandidate[] candidates);

        void onIceConnected(String key);

        void onIceDisconnected(String key);

        void onConnected(String key);

        void onDisconnected(String key);

        void onPeerConnectionClosed(String key);

        void onPeerConnectionStatsReady(String key, StatsReport[] reports);

        void onPeerConnectionError(String key, String description);
    }

    private static final class Peer {
        final VideoCapturer videoCapturer;
        final SignalingParameters signalingParameters;
        SessionDescription localDescription;
        SessionDescription remoteDescription;
        final List<IceCandidate> remoteCandidates = new ArrayList<>();

        Peer(VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
            this.videoCapturer = videoCapturer;
            this.signalingParameters = signalingParameters;
        }
    }

    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Peer> peers = new LinkedHashMap<>();
    private final long sessionId;
    private final String iceUfrag;
    private final String icePwd;

    private PeerConnectionFactory.Options factoryOptions;
    private int sdpVersion;
    private Integer videoMaxBitrate;
    private boolean videoSourceEnabled = true;
    private boolean frontCamera = true;
    private ScheduledFuture<?> statsTask;

    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters,
                                PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        SecureRandom random = new SecureRandom();
        this.sessionId = random.nextLong() & Long.MAX_VALUE;
        this.iceUfrag = randomIceString(random, 4);
        this.icePwd = randomIceString(random, 24);
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // Only the options are recorded, as the sign that the factory exists; no native
        // PeerConnectionFactory is built here, whereas the real client builds one before any peer
        // connection can be made.
        execute(() -> factoryOptions = options);
    }

    public void createPeerConnection(String key, ProxyRenderer localRender, ProxyRenderer remoteRender,
                                     VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
        execute(() -> {
            if (factoryOptions == null) {
                events.onPeerConnectionError(key, "createPeerConnection: the peer connection factory is not created");
                return;
            }
            peers.put(key, new Peer(videoCapturer, signalingParameters));
        });
    }

    public void createOffer(String key) {
        execute(() -> {
            Peer peer = peer(key, "createOffer");
            if (peer == null) return;
            List<String[]> sections = new ArrayList<>();
            sections.add(new String[]{"audio", "0"});
            if (isVideoCallEnabled()) sections.add(new String[]{"video", "1"});
            setLocalDescription(key, peer, SessionDescription.Type.OFFER, sections);
        });
    }

    public void createAnswer(String key) {
        execute(() -> {
            Peer peer = peer(key, "createAnswer");
            if (peer == null) return;
            if (peer.remoteDescription == null || peer.remoteDescription.type != SessionDescription.Type.OFFER) {
                events.onPeerConnectionError(key, "createAnswer: no remote offer is set");
                return;
            }
            setLocalDescription(key, peer, SessionDescription.Type.ANSWER,
                    mediaSections(peer.remoteDescription.description));
        });
    }

    public void setRemoteDescription(String key, SessionDescription sdp) {
        execute(() -> {
            Peer peer = peer(key, "setRemoteDescription");
            // The description is stored without being parsed or checked; WebRTC's
            // setRemoteDescription parses it and reports a failure for one it cannot use. Here the
            // only check comes later, in createAnswer, which needs the stored type to be an offer.
            if (peer != null) peer.remoteDescription = sdp;
        });
    }

    public void addRemoteIceCandidate(String key, IceCandidate candidate) {
        execute(() -> {
            Peer peer = peer(key, "addRemoteIceCandidate");
            // The candidate is only recorded and counted in the stats; no connectivity checks
            // start here, so onIceConnected and onConnected are never reported, unlike a WebRTC
            // peer connection, which starts checks with added candidates.
            if (peer != null) peer.remoteCandidates.add(candidate);
        });
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        // Here the bitrate only changes the b=AS line of descriptions built afterwards; the real
        // client applies it to the running video sender.
        execute(() -> videoMaxBitrate = maxBitrateKbps);
    }

    /** While enabled, reports the stats of every peer connection under {@code key} each {@code periodMs}. */
    public void enableStatsEvents(String key, boolean enable, int periodMs) {
        execute(() -> {
            if (statsTask != null) {
                statsTask.cancel(false);
                statsTask = null;
            }
            if (enable) {
                statsTask = executor.scheduleAtFixedRate(() -> events.onPeerConnectionStatsReady(key, stats()),
                        periodMs, periodMs, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void startVideoSource() {
        // The flag only changes the video direction in the next description built; no capturer
        // starts here, whereas the real client starts video capture.
        execute(() -> videoSourceEnabled = true);
    }

    public void stopVideoSource() {
        // No capturer stops here, unlike the real client, which stops capture; the next built
        // description marks video recvonly instead of sendrecv.
        execute(() -> videoSourceEnabled = false);
    }

    public void switchCamera() {
        execute(() -> {
            if (!isVideoCallEnabled() || !hasVideoCapturer()) {
                Log.w(TAG, "switchCamera: no video capturer");
                return;
            }
            // Only the flag shown in the stats flips; no camera is switched, whereas the real
            // client asks its camera capturer to switch cameras.
            frontCamera = !frontCamera;
        });
    }

    /** Closes every peer connection, reports each close, and stops the client; later calls are ignored. */
    public void close() {
        execute(() -> {
            if (statsTask != null) statsTask.cancel(false);
            List<String> keys = new ArrayList<>(peers.keySet());
            peers.clear();
            for (String key : keys) {
                events.onPeerConnectionClosed(key);
            }
        });
        executor.shutdown();
    }

    private void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "the client is closed", e);
        }
    }

    private Peer peer(String key, String step) {
        Peer peer = peers.get(key);
        if (peer == null) {
            events.onPeerConnectionError(key, step + ": no peer connection for " + key);
        }
        return peer;
    }

    private boolean isVideoCallEnabled() {
        return parameters != null && parameters.videoCallEnabled;
    }

    private boolean hasVideoCapturer() {
        for (Peer peer : peers.values()) {
            if (peer.videoCapturer != null) return true;
        }
        return false;
    }

    private void setLocalDescription(String key, Peer peer, SessionDescription.Type type, List<String[]> sections) {
        // The description is written as plain text and has no a=fingerprint or candidate lines;
        // WebRTC's createOffer and createAnswer return a description produced by the native
        // engine.
        SessionDescription sdp = new SessionDescription(type, buildSdp(peer, type, sections));
        peer.localDescription = sdp;
        events.onLocalDescription(key, sdp);
    }

    /** The kind and mid of each media section of {@code sdp}, in order. */
    private static List<String[]> mediaSections(String sdp) {
        List<String[]> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int end = line.indexOf(' ');
                sections.add(new String[]{line.substring(2, end < 0 ? line.length() : end), String.valueOf(sections.size())});
            } else if (line.startsWith("a=mid:") && !sections.isEmpty()) {
                sections.get(sections.size() - 1)[1] = line.substring("a=mid:".length()).trim();
            }
        }
        return sections;
    }

    private String buildSdp(Peer peer, SessionDescription.Type type, List<String[]> sections) {
        boolean sendVideo = isVideoCallEnabled() && peer.videoCapturer != null && videoSourceEnabled;
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE");
        for (String[] section : sections) sdp.append(' ').append(section[1]);
        sdp.append("\r\n");
        for (String[] section : sections) {
            String kind = section[0];
            boolean audio = kind.equals("audio");
            boolean video = kind.equals("video");
            if (!audio && !video) {
                // Other media are refused: port 0.
                sdp.append("m=").append(kind).append(" 0 UDP/TLS/RTP/SAVPF 0\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=mid:").append(section[1]).append("\r\n")
                        .append("a=inactive\r\n");
                continue;
            }
            String payload = audio ? "111" : "96";
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n");
            if (video && videoMaxBitrate != null && videoMaxBitrate > 0) {
                sdp.append("b=AS:").append(videoMaxBitrate).append("\r\n");
            }
            String direction = audio ? "sendrecv"
                    : !isVideoCallEnabled() ? "inactive"
                    : sendVideo ? "sendrecv" : "recvonly";
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=setup:").append(type == SessionDescription.Type.OFFER ? "actpass" : "active").append("\r\n")
                    .append("a=mid:").append(section[1]).append("\r\n")
                    .append("a=").append(direction).append("\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:").append(payload).append(audio ? " opus/48000/2" : " VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }

    /**
     * These reports hold the recorded state of each peer, not the transport and media figures
     * (bytes, packets, round-trip time) that WebRTC's getStats reports.
     */
    private StatsReport[] stats() {
        double now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        for (Map.Entry<String, Peer> entry : peers.entrySet()) {
            Peer peer = entry.getValue();
            int iceServers = peer.signalingParameters == null || peer.signalingParameters.iceServers == null
                    ? 0 : peer.signalingParameters.iceServers.size();
            reports.add(new StatsReport(entry.getKey(), "peerConnection", now, new StatsReport.Value[]{
                    new StatsReport.Value("localDescription", descriptionType(peer.localDescription)),
                    new StatsReport.Value("remoteDescription", descriptionType(peer.remoteDescription)),
                    new StatsReport.Value("remoteCandidates", String.valueOf(peer.remoteCandidates.size())),
                    new StatsReport.Value("iceServers", String.valueOf(iceServers)),
                    new StatsReport.Value("videoSource", videoSourceEnabled ? "enabled" : "disabled"),
                    new StatsReport.Value("camera", frontCamera ? "front" : "back"),
                    new StatsReport.Value("videoMaxBitrate", String.valueOf(videoMaxBitrate)),
            }));
        }
        return reports.toArray(new StatsReport[0]);
    }

    private static String descriptionType(SessionDescription sdp) {
        return sdp == null ? "none" : sdp.type.canonicalForm();
    }

    private static String randomIceString(SecureRandom random, int length) {
        StringBuilder value = new StringBuilder(length);
        for (int i = 0; i < length; i++) value.append(ICE_CHARS.charAt(random.nextInt(ICE_CHARS.length())));
        return value.toString();
    }
}

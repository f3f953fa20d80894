// Stand-in for Agora RTC SDK's RtcEngine: the served SDK is native code that cannot load here, so
// this engine joins and leaves a channel locally, keeps its audio settings and reports the
// channel events to its handler on the main thread. No audio is captured or sent.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * One engine per process, made by create() and released by destroy().
 */
public class RtcEngine {

    private static final String TAG = "RtcEngine";
    private static RtcEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler eventHandler;
    private String channelName;
    private int localUid;
    private long joinTime;
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean localAudioMuted;
    private boolean speakerphoneEnabled;

    private RtcEngine(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Makes the engine, replacing one made before.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance != null) {
            instance.release();
        }
        instance = new RtcEngine(handler);
        return instance;
    }

    /**
     * Leaves the channel if still in one and drops the engine; its pending events are not delivered.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * Joins the channel; onJoinChannelSuccess follows on the main thread. A uid of 0 gets one
     * assigned. Returns 0, or -1 when already in a channel or the name is empty.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (this.channelName != null || channelName == null || channelName.isEmpty()) {
            return -1;
        }
        this.channelName = channelName;
        localUid = optionalUid != 0 ? optionalUid : (int) (SystemClock.uptimeMillis() & 0x7fffffff) | 1;
        joinTime = SystemClock.elapsedRealtime();
        final String channel = channelName;
        final int uid = localUid;
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onJoinChannelSuccess(channel, uid, 0);
            }
        });
        return 0;
    }

    /**
     * Leaves the channel; onLeaveChannel follows on the main thread. Returns 0, or -1 when not in
     * a channel.
     */
    public int leaveChannel() {
        if (channelName == null) {
            return -1;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
        channelName = null;
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    /** Takes the view that would show the local camera; nothing is rendered. */
    public int setupLocalVideo(io.agora.rtc.video.VideoCanvas canvas) {
        return videoEnabled ? 0 : -1;
    }

    /** Takes the view that would show a remote user's video; nothing is rendered. */
    public int setupRemoteVideo(io.agora.rtc.video.VideoCanvas canvas) {
        return videoEnabled ? 0 : -1;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    /**
     * For tests only: whether the local audio stream is muted.
     */
    public boolean isLocalAudioMutedForTest() {
        return localAudioMuted;
    }

    /**
     * For tests only: a remote user joins the current channel and its first audio frame arrives,
     * reported as onUserJoined then onFirstRemoteAudioFrame. Does nothing outside a channel.
     */
    public static synchronized void remoteUserJoinedForTest(final int uid) {
        final RtcEngine engine = instance;
        if (engine == null || engine.channelName == null) {
            return;
        }
        engine.post(new Runnable() {
            @Override
            public void run() {
                engine.eventHandler.onUserJoined(uid, 0);
                engine.eventHandler.onFirstRemoteAudioFrame(uid, 0);
            }
        });
    }

    private void post(Runnable event) {
        if (eventHandler != null) {
            mainHandler.post(event);
        }
    }

    private void release() {
        if (channelName != null) {
            Log.d(TAG, "destroyed while in channel " + channelName);
        }
        channelName = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

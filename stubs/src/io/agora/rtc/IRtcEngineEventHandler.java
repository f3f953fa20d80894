// Stand-in for Agora RTC SDK's IRtcEngineEventHandler: the callbacks that the stand-in RtcEngine
// reports; empty by default, the app's handlers override the ones they need.
package io.agora.rtc;

/**
 * Receives the stand-in engine's channel events, always on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Figures of a channel session, handed to onLeaveChannel.
     */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onError(int err) {
    }
}

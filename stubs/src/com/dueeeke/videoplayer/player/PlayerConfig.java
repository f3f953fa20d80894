// Stand-in for DKVideoPlayer's PlayerConfig: the settings a BaseIjkVideoView plays with.
package com.dueeeke.videoplayer.player;

/**
 * Player settings, made with PlayerConfig.Builder.
 */
public class PlayerConfig {

    final boolean looping;

    private PlayerConfig(Builder builder) {
        looping = builder.looping;
    }

    /**
     * Collects the settings for a PlayerConfig.
     */
    public static class Builder {
        private boolean looping;

        /** Plays the video again from the start when it ends. */
        public Builder setLooping() {
            looping = true;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}

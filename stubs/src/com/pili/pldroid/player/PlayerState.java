// Stand-in for PLDroidPlayer's PlayerState: the states of the stand-in PLVideoView.
package com.pili.pldroid.player;

/**
 * Where a PLVideoView is in its play cycle.
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED
}

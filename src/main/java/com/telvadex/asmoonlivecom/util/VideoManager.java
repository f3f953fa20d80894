/*
 * Keeps an in-memory, process-wide list of video ids marked as played, for membership checks. The
 * list is created on the first add, keeps duplicates, and is only emptied by clearVideoList.
 */
package com.telvadex.asmoonlivecom.util;

import java.util.ArrayList;
import java.util.List;

public class VideoManager {

    private List<Integer> playedVideoIds;

    private static final class InstanceHolder {
        private static final VideoManager instance = new VideoManager();
    }

    public final static VideoManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addVideo(int id) {
        if (playedVideoIds == null) {
            playedVideoIds = new ArrayList<>();
        }
        playedVideoIds.add(id);
    }

    public void clearVideoList() {
        if (playedVideoIds != null) {
            playedVideoIds.clear();
        }
    }

    /**
     * Returns false before anything has been added.
     */
    public boolean hasPlayed(int id) {
        if (playedVideoIds != null) {
            return playedVideoIds.contains(id);
        }
        return false;
    }


}

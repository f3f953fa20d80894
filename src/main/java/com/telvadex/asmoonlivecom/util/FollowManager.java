/*
 * Caches follow states per user ID in one shared map: true means followed, false means unfollowed,
 * and a missing key means no local record. isFollowed treats a missing key as false, so callers
 * use hasLocalRecord to tell unknown from unfollowed.
 */
package com.telvadex.asmoonlivecom.util;

import java.util.HashMap;
import java.util.Map;

public class FollowManager {
    private Map<String, Boolean> followMap;

    private static class FollowManagerHolder {
        private static final FollowManager instance = new FollowManager();
    }

    public static final FollowManager getInstance() {
        return FollowManagerHolder.instance;
    }

    public void addFollowUserId(String userId) {
        if (followMap == null) {
            followMap = new HashMap<>();
        }
        followMap.put(userId, true);
    }

    /**
     * Stores false rather than removing the key, so the user still counts as locally recorded.
     */
    public void removeFollowUserId(String userId) {
        if (followMap == null) {
            followMap = new HashMap<>();
        }
        followMap.put(userId, false);
    }

    public boolean isFollowed(String userId) {
        if (followMap != null && followMap.containsKey(userId)) {
            return followMap.get(userId);
        }
        return false;
    }

    public void clearFollowUserIdList() {
        if (followMap != null) {
            followMap.clear();
        }
    }

    public boolean hasLocalRecord(String userId) {
        if (followMap != null) {
            return followMap.containsKey(userId);
        }
        return false;
    }
}

// Stand-in for the Baidu location SDK's internal StatusManager: told when a client starts; it does
// nothing.
package com.baidu.location.auth;

/**
 * Status manager (idle).
 */
public class StatusManager {

    private static final StatusManager INSTANCE = new StatusManager();

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public void update() {
    }
}

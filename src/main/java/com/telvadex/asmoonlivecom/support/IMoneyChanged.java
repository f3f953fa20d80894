package com.telvadex.asmoonlivecom.support;

/**
 * Told when the user's balance has changed (after a recharge or a purchase).
 */
public interface IMoneyChanged {

    /**
     * result is true when the change succeeded; message is the server's text.
     */
    void onMoneyChanged(boolean result, String message);
}

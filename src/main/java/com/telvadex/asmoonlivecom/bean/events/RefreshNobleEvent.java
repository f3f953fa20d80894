/*
 * Carries one public hide flag, set at construction but still writable directly afterwards.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class RefreshNobleEvent {
    public boolean hide;
    public RefreshNobleEvent(boolean hide) {
        this.hide = hide;
    }
}

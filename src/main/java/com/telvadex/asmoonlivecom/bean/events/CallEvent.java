/*
 * Marker type with no fields, so only its class carries meaning.
 */
package com.telvadex.asmoonlivecom.bean.events;

public class CallEvent {
}

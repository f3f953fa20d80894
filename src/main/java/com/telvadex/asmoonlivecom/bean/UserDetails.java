package com.telvadex.asmoonlivecom.bean;

/**
 * A user of the privilege list; the list holds these but reads no member of them.
 */
public class UserDetails {
}

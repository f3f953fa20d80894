/*
 * Holds SERVER_URL, a single public string constant shared across the library.
 */
package com.dravifen.lib.app;

public class Constants {
    public static final String SERVER_URL = "";
}

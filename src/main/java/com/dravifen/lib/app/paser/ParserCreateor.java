package com.dravifen.lib.app.paser;

import android.content.Context;

/**
 * Holds the application context that the library's parsers work with; the app sets it up once at start.
 */
public class ParserCreateor {

    private static final ParserCreateor INSTANCE = new ParserCreateor();

    private Context context;

    private ParserCreateor() {
    }

    public static ParserCreateor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}

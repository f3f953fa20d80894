// Stand-in for the Baidu location SDK's internal com.baidu.location.a.h: the base of j, with the
// request sender, the reply handler and the fields j uses; it builds and sends no request.
package com.baidu.location.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of a network location requester.
 */
public abstract class h {

    /** Text of the last reply (none here). */
    public static String c = null;

    /** The cell j compares against, set by j. */
    public com.baidu.location.b.a b_3 = null;

    /** The wifi scan j compares against, set by j. */
    public com.baidu.location.b.f a_4 = null;

    public abstract void a();

    public abstract void a(Message message);

    /** Builds a request text; the stand-in builds none. */
    public String a(String extra) {
        return null;
    }

    public String b() {
        return "";
    }

    /**
     * Request sender; the stand-in sends nothing.
     */
    public static class OooO00o {

        public void OooO0o0(String request) {
        }
    }

    /**
     * Handler on the main looper; the stand-in delivers no reply to it.
     */
    public static class a extends Handler {

        public a() {
            super(Looper.getMainLooper());
        }
    }
}

/*
 * Binds to the service, sends it message 0 and then message 1 through a Messenger, and runs the
 * main looper after each so the handler processes it. The licence is valid beforehand and invalid
 * after message 0, and message 1 leaves the process alive.
 */
package com.baidu.location.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.baidu.location.auth.LocationAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

/** The bound location service: start and stop run through its parts, and the licence check is refused. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void startAndStopMessagesRunAndTheLicenceIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("kill_process", true);
        // Confirms the licence starts out valid, so the later false comes from the message.
        assertTrue(LocationAuth.getInstance().isAuthValid());

        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, intent).create();
        Messenger messenger = new Messenger(controller.get().onBind(intent));
        messenger.send(Message.obtain(null, 0));
        // Robolectric queues the message on the paused main looper; idle runs it before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationAuth.getInstance().isAuthValid());

        messenger.send(Message.obtain(null, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

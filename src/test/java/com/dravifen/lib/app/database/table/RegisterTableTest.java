/*
 * Works against a real database under Robolectric: the table starts empty, one inserted row reads
 * back field by field, an update changes two fields, and deleteAll empties it again.
 */
package com.dravifen.lib.app.database.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dravifen.lib.app.database.bean.RegisterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device-register table: a row is stored, read back, and updated under the key "register". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterTableTest {

    @Test
    public void storesReadsAndUpdatesTheRegisterRow() {
        RegisterTable table = new RegisterTable(RuntimeEnvironment.getApplication());
        // query returns null rather than an empty bean when no row is stored.
        assertNull(table.query());

        RegisterBean bean = new RegisterBean();
        bean.setKeyName("register");
        bean.setGuid("g-1");
        bean.setNextCheckTime(42L);
        bean.setRegisterState(1);
        bean.setApkUpLoadOK(0);
        bean.setAppHeartTime(7L);
        bean.setImei("imei-1");
        table.insert(bean);

        // Checks a string field, a long field and the device id to confirm the row was stored.
        RegisterBean stored = table.query();
        assertEquals("g-1", stored.getGuid());
        assertEquals(42L, stored.getNextCheckTime());
        assertEquals("imei-1", stored.getImei());

        stored.setApkUpLoadOK(1);
        stored.setAppHeartTime(99L);
        // Updates the row that was read back, so it carries the same key as the inserted one.
        table.update(stored);
        assertEquals(1, table.query().getApkUpLoadOK());
        assertEquals(99L, table.query().getAppHeartTime());

        // Clears the table and confirms query returns null again before the database is closed.
        table.deleteAll();
        assertNull(table.query());
        table.close();
    }
}

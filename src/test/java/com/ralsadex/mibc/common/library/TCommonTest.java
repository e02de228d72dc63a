/*
 * Tests the device UUID and the device id through TCommon and EIAccountManager, with values kept
 * through EIProvider. The static block points the device-id requests at a local server before the
 * test runs. The test also reads the provider directly to check what was stored. It expects the
 * first device-id fetch to call back asynchronously and later calls to answer synchronously with
 * the stored value.
 */
package com.ralsadex.mibc.common.library;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralsadex.mibc.common.library.ei.EIAccountManager;
import com.ralsadex.mibc.common.library.ei.EIProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device UUID and the device id fetched from the stand-in server, kept through EIProvider. */
@RunWith(RobolectricTestRunner.class)
public class TCommonTest {
    static {
        try {
            // start(0) yields the port, which becomes part of the base URL set for the device-id
            // requests.
            System.setProperty("ei.base.url", "http://127.0.0.1:" + StandInServer.start(0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void uuidKeptAndDeviceIdFetchedOnceThenReadFromStore() throws Exception {
        // The host creates the manifest's provider, whose onCreate hands its context to EIAccountManager.
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
        String uuid = TCommon.getUUID();
        // Parsing and printing again must give the same text, so the value is a UUID in canonical
        // form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, TCommon.getUUID());
        assertEquals(uuid, stored("uuid"));
        assertEquals(uuid, EIAccountManager.getInstance().getUuid());

        final List<String> answers = new ArrayList<>();
        TCommon.getEI(answers::add);
        // The first answer comes asynchronously; waits up to 10 s for it.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, answers.size());
        String ei = answers.get(0);
        assertFalse(ei.isEmpty());
        assertEquals(ei, stored("ei"));

        // Later calls answer at once, on the caller's thread: no request is made.
        TCommon.getEI(answers::add);
        EIAccountManager.getInstance().getEi(answers::add);
        // No waiting happened, so both answers must have been delivered during the calls.
        assertEquals(3, answers.size());
        assertTrue(answers.get(1).equals(ei) && answers.get(2).equals(ei));
    }

    private static String stored(String key) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The key goes in the selection arguments with no selection clause; a missing row gives
        // null.
        try (Cursor cursor = resolver.query(Uri.parse("content://com.ralsalia.calculator.EIProvider/account3"),
                null, null, new String[]{key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("_value")) : null;
        }
    }
}

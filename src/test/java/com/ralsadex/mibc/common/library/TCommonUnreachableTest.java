/*
 * Tests the device-id error path, with the base URL set to a host that can't be reached. It
 * expects each failed fetch to answer with an empty string. Once the failure limit is reached, a
 * further call is expected to answer null at once. Nothing may be stored under "ei" in the
 * provider.
 */
package com.ralsadex.mibc.common.library;

import android.database.Cursor;
import android.net.Uri;

import com.ralsalia.calculator.Host;
import com.ralsadex.mibc.common.library.ei.EIProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The device-id error path: its host can't be reached (its property points at a closed port). */
@RunWith(RobolectricTestRunner.class)
public class TCommonUnreachableTest {
    static {
        try {
            // Set in a static block so the URL is in place before the provider and TCommon are
            // used.
            System.setProperty("ei.base.url", Host.unreachable());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void failedFetchesAnswerEmptyStoreNothingAndStopAfterSixInADay() throws Exception {
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
        final List<String> answers = new ArrayList<>();
        // Each call tries twice; the sixth failure within 24 h ends the fetching.
        for (int call = 1; call <= 3; call++) {
            TCommon.getEI(answers::add);
            // Waits up to 10 s for this call's answer before making the next call.
            for (int i = 0; i < 100 && answers.size() < call; i++) {
                Thread.sleep(100);
            }
        }
        // Three calls of two tries each make the six failures.
        assertEquals(Arrays.asList("", "", ""), answers);
        TCommon.getEI(answers::add);
        // Not polled: the fourth answer, null, must arrive during the call.
        assertEquals(Arrays.asList("", "", "", null), answers);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.ralsalia.calculator.EIProvider/account3"), null, null, new String[]{"ei"}, null)) {
            // No row for "ei" means failed fetches stored nothing.
            assertFalse(cursor.moveToFirst());
        }
    }
}

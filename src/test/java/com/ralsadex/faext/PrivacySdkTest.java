/*
 * Robolectric tests of the privacy screens: about screen, deletion request, request records, and
 * the consent dialog. A server started by StandInServer receives the deletion requests, and each
 * test reads its deletions() list to see what was sent. That list is shared by all tests in the
 * class, so each test counts the entries before it acts and checks only the new ones. The tests
 * drive screen changes by reading the intent an activity started and building the next activity
 * from it.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;
import com.ralsadex.mibc.common.library.ei.EIProvider;
import com.ralsalia.calculator.Host;
import com.ralsalia.calculator.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy SDK's about screen, its records and the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySdkTest {
    private static final String PRIVACY_URL;

    static {
        try {
            // start(0) yields the port the server listens on, which becomes part of the URL; the
            // property is set before any test runs.
            PRIVACY_URL = "http://127.0.0.1:" + StandInServer.start(0) + "/api/v1/privacy/delete";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("privacy.url", PRIVACY_URL);
    }

    @Before
    public void setUp() {
        // Registers EIProvider under the authority the app uses, so content resolver calls reach
        // it during each test.
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
    }

    @Test
    public void aboutFromSettingsDeletesDataAndOpensRecords() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        // Clicking the About row is expected to start AboutActivity; follow builds that activity
        // from the started intent.
        AboutActivity about = (AboutActivity) follow(settings);
        String appName = about.getString(R.string.app_name);
        assertEquals(appName, text(about, R.id.about_app_name));
        assertEquals(about.getString(R.string.pps_version, "8.1.7"), text(about, R.id.about_version));
        assertTrue(text(about, R.id.about_policy).contains(appName + " is offered by"));

        // Counting first keeps the later checks correct whatever earlier tests sent to the shared
        // server.
        int sent = StandInServer.deletions().size();
        about.findViewById(R.id.about_delete).performClick();
        // The toast may appear only after the request completes, so the test polls for it instead
        // of checking at once.
        awaitToast(about.getString(R.string.pps_delete_sent));
        List<String> deletions = StandInServer.deletions();
        assertEquals(sent + 1, deletions.size());
        // The entry at index sent is the one this click produced.
        assertTrue(deletions.get(sent).contains("delete pkg=com.ralsalia.calculator"));

        about.findViewById(R.id.about_records).performClick();
        RecordActivity records = (RecordActivity) follow(about);
        assertEquals(View.VISIBLE, records.findViewById(R.id.record_content).getVisibility());
        // dd.MM.yyyy formats to exactly 10 characters, so only the date part of the submit time is
        // compared.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(records, R.id.submit_time).substring(0, 10));
    }

    @Test
    public void recordsShowNothingThenSubmitThenCompletion() throws Exception {
        // With no saved request, the record screen shows its empty state and hides the record
        // details.
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_record).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.record_content).getVisibility());

        // Within 47 h of the request, the completion request is sent and its time shown.
        assertTrue(NetworkUtils.submitRequest(records, false));
        // Stores the current time as the request time, which a newly created RecordActivity reads.
        UserDataCollectTimeControllder.saveDeleteTime(records);
        Thread.sleep(5);
        // Counted after the saved request, so the entry at index sent must be the completion
        // request.
        int sent = StandInServer.deletions().size();
        RecordActivity submitted = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(UserDataCollectTimeControllder.getDeleteData(records), text(submitted, R.id.submit_time));
        // Completion shows up only after the request finishes, hence the polling.
        await(() -> submitted.findViewById(R.id.comple_time_layout).getVisibility() == View.VISIBLE);
        assertEquals(UserDataCollectTimeControllder.getCompleData(records), text(submitted, R.id.comple_time));
        assertTrue(StandInServer.deletions().get(sent).contains("complete"));

        // 47 h after the request, it counts as completed then, with no request.
        long deleteTime = System.currentTimeMillis() - 48 * 3600 * 1000L;
        // Written straight to the default preferences; a completion time of 0 clears any
        // completion recorded above.
        PreferenceManager.getDefaultSharedPreferences(records).edit()
                .putLong("privacy_prolicy_user_data_delete_time", deleteTime)
                .putLong("privacy_prolicy_user_data_comple_time", 0).commit();
        RecordActivity late = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, late.findViewById(R.id.comple_time_layout).getVisibility());
        // Expected completion time is the request time plus 47 h, compared to the minute.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(deleteTime + 47 * 3600 * 1000L)),
                text(late, R.id.comple_time));
        // The count is still the one reached above, so no completion request was sent for the late
        // record.
        assertEquals(sent + 1, StandInServer.deletions().size());
    }

    @Test
    public void deletionFailsUnsentIsLimitedAndNeedsNetworkToComplete() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int sent = StandInServer.deletions().size();
        // Sends the deletion to a host that can't be reached, to force the failure path.
        System.setProperty("privacy.url", Host.unreachable() + "/api/v1/privacy/delete");
        try {
            about.findViewById(R.id.about_delete).performClick();
            awaitToast(about.getString(R.string.pps_delete_failed));
        } finally {
            // Restored in finally so the rest of the class still reaches the local server even if
            // the wait above fails.
            System.setProperty("privacy.url", PRIVACY_URL);
        }
        // A request that was not sent leaves no record, and a retry is sent at once.
        RecordActivity none = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_record).getVisibility());
        about.findViewById(R.id.about_delete).performClick();
        awaitToast(about.getString(R.string.pps_delete_sent));
        // The retry after the failure was sent and recorded by the server.
        assertEquals(sent + 1, StandInServer.deletions().size());
        // The time was recorded: a second request within 4 h is refused.
        about.findViewById(R.id.about_delete).performClick();
        // Read without polling, so the refusal toast is expected at once from the click.
        assertEquals(about.getString(R.string.pps_delete_pending), ShadowToast.getTextOfLatestToast());

        // Without network the completion request is not sent.
        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network as seen by the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Gives any background work time to finish and runs what it posted, so the checks below
        // see its result.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, records.findViewById(R.id.comple_time_layout).getVisibility());
        // Still only the one deletion: no completion request went out without a network.
        assertEquals(sent + 1, StandInServer.deletions().size());
    }

    @Test
    public void consentDialogClosesOnlyByItsButtons() {
        Activity host = Robolectric.buildActivity(RecordActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        PrivacyPolicyDialog.OnPrivacyDialogClickListener listener = new PrivacyPolicyDialog.OnPrivacyDialogClickListener() {
            @Override
            public void onConfirmed() {
                calls.add("ok");
            }

            @Override
            public void onCancelled() {
                calls.add("cancel");
            }
        };
        // The title is expected to come from the app_name resource, while the passed strings
        // appear in the body text.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(host, "sums", "Calc", "Ralsia", listener);
        dialog.show();
        assertEquals(host.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString()
                .contains("Calc is offered by Ralsia. To provide sums"));
        dialog.onBackPressed();
        // Runs anything the back press posted, so a delayed dismissal would also be caught.
        ShadowLooper.idleMainLooper();
        // Back neither dismisses the dialog nor calls the listener.
        assertTrue(dialog.isShowing() && calls.isEmpty());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(!dialog.isShowing() && calls.equals(Collections.singletonList("ok")));

        // A new dialog is used because the first was dismissed by its OK button.
        PrivacyPolicyDialog second = new PrivacyPolicyDialog(host, "sums", "Calc", "Ralsia", listener);
        second.show();
        second.findViewById(R.id.cancel).performClick();
        assertTrue(!second.isShowing() && calls.equals(Arrays.asList("ok", "cancel")));
    }

    /** Starts the activity that the given one handed over to. */
    private static Activity follow(Activity from) throws Exception {
        // Returns the intent of the activity started most recently; it is null if none was
        // started, which makes the next line fail.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Passing the intent lets the new activity see the extras it was started with.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) throws Exception {
        // Only the most recent toast is compared, so an older toast with the same text does not
        // count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 100 ms; the condition is checked before each sleep, so a condition
        // that already holds returns at once.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so that a timeout fails with this message.
        assertTrue("condition not met within 10 s", condition.call());
    }
}

/*
 * Shows the host app's name and version, a privacy policy whose GDPR part depends on a country
 * passed in the launching intent, and two actions: opening RecordActivity or sending a data
 * deletion request. The country is read once in onCreate, and only a code in EU_COUNTRIES turns
 * the GDPR part on. The deletion request runs on its own thread, and its outcome is posted back to
 * the main looper, where the toast is shown.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.faext.utils.AppUtils;
import com.ralsadex.faext.utils.NetworkUtils;
import com.ralsadex.faext.utils.UserDataCollectTimeControllder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's about screen: app name and version, the privacy policy, a data deletion request and its records.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding an ISO country code, filled by PrivacyPolicySDK.openAbout; when it is
     * absent the policy has no GDPR part.
     */
    public static final String EXTRA_COUNTRY = "country";

    // Member states of the European Union, whose users get the GDPR part of the policy.
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK",
            "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO",
            "SE", "SI", "SK");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_proicy_about);
        initActionBar(getString(R.string.pps_about_title));

        String appName = AppUtils.getAppName(this);
        ((TextView) findViewById(R.id.about_app_name)).setText(appName);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.pps_version,
                AppUtils.getVersionName(this)));
        String country = getIntent().getStringExtra(EXTRA_COUNTRY);
        // Upper-casing with Locale.US lets "de" match "DE" whatever the device language; a null
        // country means no GDPR part.
        boolean isShowGdpr = country != null && EU_COUNTRIES.contains(country.toUpperCase(Locale.US));
        TextView policyView = (TextView) findViewById(R.id.about_policy);
        // The app name and the default activity and user strings are HTML-encoded inside
        // getGdprSpanned before they go into the policy HTML.
        policyView.setText(AppUtils.getGdprSpanned(this, getString(R.string.pps_default_activity), appName,
                getString(R.string.pps_default_user), isShowGdpr));
        // Without this movement method the policy's links are drawn but do nothing when tapped.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.about_delete).setOnClickListener(this);
        findViewById(R.id.about_records).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_records) {
            startActivity(new Intent(this, RecordActivity.class));
        } else if (v.getId() == R.id.about_delete) {
            requestDeletion();
        }
    }

    /**
     * At most one request per 4 hours: the request is sent off the main thread, its time is stored only once the
     * host has accepted it, and its outcome is shown in a toast.
     */
    private void requestDeletion() {
        // When the controller refuses, no thread is started and nothing is sent.
        if (!UserDataCollectTimeControllder.isDeleteEnable(this)) {
            Toast.makeText(this, R.string.pps_delete_pending, Toast.LENGTH_SHORT).show();
            return;
        }
        // The application context is captured so the worker thread and the toast keep no reference
        // to this activity, which may be finished before the request returns.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // false asks for deletion, not completion; this call blocks until the host answers
                // or the connection times out.
                final boolean sent = NetworkUtils.submitRequest(context, false);
                if (sent) {
                    UserDataCollectTimeControllder.saveDeleteTime(context);
                }
                // Toasts have to be shown from the main thread, so the result is handed to a
                // Handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, sent ? R.string.pps_delete_sent : R.string.pps_delete_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "data_delete_submit").start();
    }
}

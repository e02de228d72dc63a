package com.ralsadex.faext;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the privacy SDK for the app.
 */
public class PrivacyPolicySDK {

    private static final PrivacyPolicySDK sInstance = new PrivacyPolicySDK();

    private PrivacyPolicySDK() {
    }

    public static PrivacyPolicySDK getInstance() {
        return sInstance;
    }

    /**
     * Opens the about screen. The country (ISO code) decides whether the policy text shows its GDPR part.
     */
    public void openAbout(Activity activity, String country) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra(AboutActivity.EXTRA_COUNTRY, country);
        activity.startActivity(intent);
    }
}

// Stand-in for the Facebook sign-in SDK: keeps the app id for the fake access token, not the real SDK.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        // nothing to set up in the stand-in
    }
}

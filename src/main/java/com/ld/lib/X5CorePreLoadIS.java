/*
 * IntentService that, for every intent it handles, broadcasts ActionName with the app's package
 * name under the "package_name" extra. The work runs on the service's worker thread.
 */
package com.ld.lib;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.jetbrains.annotations.Nullable;

public class X5CorePreLoadIS extends IntentService {

    private static final String TAG = X5CorePreLoadIS.class.getSimpleName();
    public static final String ActionName = "com.ld.lib.action.x5preloadfinish";

    public X5CorePreLoadIS() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        onPreLoadFinish();
    }

    private void onPreLoadFinish() {
        Log.d(TAG, " onPreLoadFinish");

        final Intent intent = new Intent();
        intent.setAction(ActionName);
        intent.putExtra("package_name",SystemUtil.getInstance().getPackageName());
        sendBroadcast(intent);
    }
}

// Stand-in for the Facebook SDK's app events logger: does nothing, not the real SDK.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        // no events are sent by the stand-in
    }
}

/*
 * A process-wide holder for the current activity, created on the first getInstance call. The
 * activity stays null until setCurrentActivity is called.
 */
package com.gartavia.juhesdk;

import android.app.Activity;

public class JuHeSdk {

	private static JuHeSdk instance = null;

	private Activity currentActivity = null;

	public static JuHeSdk getInstance() {
		if (instance == null) {
			instance = new JuHeSdk();
		}
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}

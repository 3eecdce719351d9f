// Stand-in for Reyun's TrackingIO SDK (not served by any registry): logs what it is told.
package com.reyun.tracking.sdk;

import android.util.Log;

public class Tracking {
	private static final String TAG = "Tracking";

	public static void exitSdk() {
		Log.i(TAG, "exitSdk");
	}

	public static void setRegisterWithAccountID(String accountId) {
		Log.i(TAG, "register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		Log.i(TAG, "login " + accountId);
	}
}

// Stand-in for ByteDance's AppLog TeaAgent (not served by any registry): logs what it is told.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	private static final String TAG = "TeaAgent";

	public static void setUserUniqueID(String id) {
		Log.i(TAG, "userUniqueID " + id);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}

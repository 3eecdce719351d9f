/*
 * Forwards info-level messages to Android's Log under the caller's tag.
 */
package com.example.qiangwanh5;

import android.util.Log;

public class MCLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

/*
 * Builds a query-string fragment describing the phone: the kind of the active network, then the
 * device model and OS release, each URL-encoded as UTF-8. The fragment starts with "&" so it can
 * follow an existing parameter.
 */
package com.example.qiangwanh5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetUtil {

	/**
	 * 手机信息，作为链接参数拼在imei之后
	 */
	public static String getInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives "none"; every type other than Wi-Fi is reported as "mobile".
		String network = info == null ? "none"
				: info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		return "&network=" + network + "&model=" + encode(Build.MODEL)
				+ "&version=" + encode(Build.VERSION.RELEASE);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}

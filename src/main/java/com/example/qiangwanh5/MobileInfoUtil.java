/*
 * Reads device identifiers through platform services. getIMEI asks TelephonyManager for the device
 * id and returns an empty string when that id is null or the call throws. getAndroidId reads
 * ANDROID_ID through Settings.System.
 */
package com.example.qiangwanh5;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileInfoUtil {

    /**
     * 获取IMEI
     *
     * @param context
     * @return IMEI，获取失败时返回空字符串
     */
    public static final String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            // Any exception, such as a missing phone-state permission, leaves imei as the empty
            // string set above.
            e.printStackTrace();
        }
        return imei;
    }
    
    /**
     * 获取android_id
     * @param cxt
     * @return android_id
     */
   public static String getAndroidId(Context cxt) {
	   
	   return Settings.System.getString(cxt.getContentResolver(),
               Settings.System.ANDROID_ID);
    }
   
}

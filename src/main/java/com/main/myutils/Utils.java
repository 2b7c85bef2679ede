/*
 * Static holder for the two activities that other code reaches without a reference, the launch
 * activity and the browser page, plus the device-ID and app-version lookups.
 */
package com.main.myutils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.main.xpad.BrowserActivity;

public class Utils {
    //启动的MainActivity，网页界面的点击交给它计数
    public static Activity mainActivity = null;
    //显示收银网页的界面，设置界面通过它重新加载首页
    public static BrowserActivity webActivity = null;

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    //设备的唯一标识
    public static String getUDID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersion(Context context) {
        // Only forwards to CheckUpdate, so both calls give the same version number.
        return CheckUpdate.getAppVersion(context);
    }
}

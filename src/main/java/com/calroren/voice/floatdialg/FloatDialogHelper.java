package com.calroren.voice.floatdialg;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/** Starts and stops the floating window that stays over other apps. */
public class FloatDialogHelper {

    /** Whether the app may draw over other apps (always so below API 23). */
    public static boolean hasPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    public static void startFloatService(Activity activity) {
        activity.startService(new Intent(activity, FloatWindowService.class));
    }

    public static void stopFloatService(Activity activity) {
        activity.stopService(new Intent(activity, FloatWindowService.class));
    }
}

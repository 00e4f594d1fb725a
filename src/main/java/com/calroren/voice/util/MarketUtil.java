/*
 * Opens this app's store page through a market: view intent built from the package name.
 */
package com.calroren.voice.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class MarketUtil {

    /** Opens this app's page in the app market. */
    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Without any app that handles market: links, this throws ActivityNotFoundException, which
        // is caught and shown as a short toast.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}

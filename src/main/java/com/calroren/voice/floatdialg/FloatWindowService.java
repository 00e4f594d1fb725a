/*
 * Keeps a 56 dp square text view over other apps for as long as the service lives. The view shows
 * the app name on the primary colour, at the right edge and vertically centred. onCreate adds it
 * to the window manager and onDestroy removes it. The service cannot be bound, so callers start
 * and stop it.
 */
package com.calroren.voice.floatdialg;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.calroren.voice.util.DensityUtil;
import com.xsky.voice.R;

/** Shows one small floating view over other apps while it runs. */
public class FloatWindowService extends Service {

    private WindowManager windowManager;
    private TextView floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = new TextView(this);
        floatView.setText(R.string.app_name);
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(getResources().getColor(R.color.primary));
        floatView.setGravity(Gravity.CENTER);
        int size = DensityUtil.dip2px(this, 56);
        // From API 26 apps may only use TYPE_APPLICATION_OVERLAY for this, so older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatView, params);
    }

    @Override
    public void onDestroy() {
        // Removes the same view added in onCreate before the service goes, so the overlay does not
        // outlive it.
        windowManager.removeView(floatView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}

package com.calroren.voice.data;

import android.content.Context;
import android.content.SharedPreferences;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * Process-wide holder of the ObjectBox store, its boxes and the settings kept in SharedPreferences.
 * The store (and ObjectBox's native library) is opened on the first getInstance(), not in
 * Application.onCreate, so code paths that never use it run even where no native library exists.
 */
public final class DataManager {

    private static Context appContext;
    private static DataManager instance;

    public final BoxStore boxStore;
    public final Box<MyRecordEntity> myRecordEntityBox;
    public final Box<VoiceLikeEntity> voiceLikeEntityBox;
    private final SharedPreferences config;

    /** Call from Application.onCreate: only remembers the context, loads no native code. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Opens the store in the app's files dir (files/objectbox/objectbox) on first use. */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager(appContext);
        }
        return instance;
    }

    /** Closes the store (e.g. between tests); the next getInstance() opens it again. */
    public static synchronized void close() {
        if (instance != null) {
            instance.boxStore.close();
            instance = null;
        }
    }

    private DataManager(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context).build();
        myRecordEntityBox = boxStore.boxFor(MyRecordEntity.class);
        voiceLikeEntityBox = boxStore.boxFor(VoiceLikeEntity.class);
        config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Seconds to wait before a voice plays into a messenger; 0 by default. */
    public int getConfigDelaySecond() {
        return config.getInt("delay_second", 0);
    }

    public void saveConfigDelaySecond(int second) {
        config.edit().putInt("delay_second", second).apply();
    }

    public boolean isConfigShowFloatDialog() {
        return config.getBoolean("show_float_dialog", false);
    }

    public void saveConfigFloatDialog(boolean show) {
        config.edit().putBoolean("show_float_dialog", show).apply();
    }

    /** Records that the user agreed to the privacy policy. */
    public void setPrivacyPopupDialogAllowed() {
        config.edit().putBoolean("privacy_allowed", true).apply();
    }
}

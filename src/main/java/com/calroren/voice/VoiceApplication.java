/*
 * Sets up app-wide state when the process starts: the data holder and the file helper get the
 * context before any page runs.
 */
package com.calroren.voice;

import android.app.Application;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.util.RbFileHepler;

public class VoiceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
        RbFileHepler.context = this;
    }
}

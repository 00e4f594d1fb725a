package com.calroren.voice.center;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.voicemanager.VoiceFileManager;

/**
 * Sends a voice to a messenger: opens it, then plays the file after the configured delay, so that
 * the voice plays into the messenger's recording.
 */
public class RbAudioCenter {

    private static final RbAudioCenter instance = new RbAudioCenter();

    public static RbAudioCenter getInstance() {
        return instance;
    }

    public void playToWechat(Activity activity, String path) {
        playTo(activity, "com.tencent.mm", "微信", path);
    }

    public void playToQQ(Activity activity, String path) {
        playTo(activity, "com.tencent.mobileqq", "QQ", path);
    }

    private void playTo(Activity activity, String packageName, String appName, String path) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(activity, "没有安装" + appName, Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
        VoiceFileManager.getInstance()
                .requestPlayVoice(path, DataManager.getInstance().getConfigDelaySecond())
                .subscribe();
    }
}

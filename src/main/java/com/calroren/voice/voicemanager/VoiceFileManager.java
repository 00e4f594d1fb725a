package com.calroren.voice.voicemanager;

import android.media.MediaPlayer;

import com.calroren.voice.util.RbFileHepler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches voice files into the app's cache and plays them. */
public class VoiceFileManager {

    private static final VoiceFileManager instance = new VoiceFileManager();

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static VoiceFileManager getInstance() {
        return instance;
    }

    /**
     * Emits the local path of the voice at url, downloading it into the app's cache unless a copy
     * is there already. A failed download is an error. It works on the thread that subscribes.
     */
    public Observable<String> requestDownloadIfNeeded(int resId, String url) {
        return Observable.fromCallable(() -> {
            File file = new File(RbFileHepler.context.getCacheDir(),
                    "voice_" + resId + "_" + Integer.toHexString(url.hashCode()));
            if (!file.exists()) {
                download(url, file);
            }
            return file.getAbsolutePath();
        });
    }

    private void download(String url, File file) throws IOException {
        try (Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Written under another name first, so that a broken download is never taken as cached.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
        }
    }

    /**
     * After delaySecond seconds plays the file on the main thread, then emits true when it ends, or
     * false at once when it cannot be played.
     */
    public Observable<Boolean> requestPlayVoice(String path, int delaySecond) {
        return Observable.<Boolean>create(emitter -> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException | RuntimeException e) {
                mediaPlayer.release();
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                emitter.onNext(true);
                emitter.onComplete();
            });
            mediaPlayer.start();
        }).delaySubscription(delaySecond, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
    }
}

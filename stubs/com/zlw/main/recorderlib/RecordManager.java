/*
 * Replacement for the zlw recorder library (no registry serves it). start() records 16-bit PCM
 * from the microphone with android.media.AudioRecord on a thread into a new WAV file in the record
 * dir, and hands each buffer's FFT magnitudes and sound size to the listeners on the main thread;
 * stop() ends the file and hands it to the result listener. Stopping when idle does nothing.
 */
package com.zlw.main.recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static final RecordManager instance = new RecordManager();
    /** Samples of a buffer that the FFT looks at; it gives half as many magnitudes. */
    private static final int FFT_SIZE = 256;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordConfig recordConfig = new RecordConfig();
    private String recordDir;
    private RecordStateListener recordStateListener;
    private RecordFftDataListener recordFftDataListener;
    private RecordResultListener recordResultListener;
    private RecordSoundSizeListener recordSoundSizeListener;
    private volatile boolean recording;
    private Thread recordThread;

    public static RecordManager getInstance() {
        return instance;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        recordStateListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        recordFftDataListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        recordResultListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        recordSoundSizeListener = listener;
    }

    public synchronized void start() {
        if (recordThread != null) {
            return;
        }
        int channelConfig = recordConfig.getChannelConfig();
        int sampleRate = recordConfig.getSampleRate();
        // Each bit of the channel mask is one channel: mono has one, stereo two.
        int channels = Integer.bitCount(channelConfig);
        // AudioRecord takes whole frames of 16-bit samples, one a channel.
        int frameSize = 2 * channels;
        int bufferSize = (AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
                + frameSize - 1) / frameSize * frameSize;
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            onError("AudioRecord: " + e.getMessage());
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            onError("AudioRecord could not be initialized");
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(recordDir, "record_" + name + ".wav");
        recording = true;
        audioRecord.startRecording();
        recordThread = new Thread(() -> record(audioRecord, file, channels, sampleRate, bufferSize / 2));
        recordThread.start();
        RecordStateListener stateListener = recordStateListener;
        mainHandler.post(() -> {
            if (stateListener != null) {
                stateListener.onStateChange(RecordState.RECORDING);
            }
        });
    }

    /** Ends the recording and waits until its file is complete; the result comes on the main thread. */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = recordThread;
            recordThread = null;
            recording = false;
        }
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record(AudioRecord audioRecord, File file, int channels, int sampleRate, int samples) {
        short[] buffer = new short[samples];
        ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            // The header is written at the end, once the length of the data is known.
            out.write(new byte[44]);
            while (recording) {
                int read = audioRecord.read(buffer, 0, samples);
                if (read < 0) {
                    onError("AudioRecord read error " + read);
                    break;
                }
                bytes.clear();
                bytes.asShortBuffer().put(buffer, 0, read);
                out.write(bytes.array(), 0, read * 2);
                byte[] fft = fftMagnitudes(buffer, read);
                int soundSize = soundSize(buffer, read);
                mainHandler.post(() -> {
                    if (recordFftDataListener != null) {
                        recordFftDataListener.onFftData(fft);
                    }
                    if (recordSoundSizeListener != null) {
                        recordSoundSizeListener.onSoundSize(soundSize);
                    }
                });
            }
            out.seek(0);
            out.write(wavHeader(channels, sampleRate, (int) out.length() - 44));
        } catch (IOException e) {
            onError(e.getMessage());
            return;
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
        mainHandler.post(() -> {
            if (recordStateListener != null) {
                recordStateListener.onStateChange(RecordState.IDLE);
            }
            if (recordResultListener != null) {
                recordResultListener.onResult(file);
            }
        });
    }

    private void onError(String error) {
        mainHandler.post(() -> {
            if (recordStateListener != null) {
                recordStateListener.onError(error);
            }
        });
    }

    private static byte[] wavHeader(int channels, int sampleRate, int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        return header.array();
    }

    /** Magnitudes of the frequency bins of the buffer's first FFT_SIZE samples, scaled to 0..127. */
    private static byte[] fftMagnitudes(short[] samples, int count) {
        int n = Math.min(count, FFT_SIZE);
        byte[] magnitudes = new byte[n / 2];
        for (int k = 0; k < magnitudes.length; k++) {
            double re = 0;
            double im = 0;
            for (int t = 0; t < n; t++) {
                double angle = 2 * Math.PI * k * t / n;
                re += samples[t] * Math.cos(angle);
                im -= samples[t] * Math.sin(angle);
            }
            // A full-scale sine gives 32767 * n / 2, which scales to 127.
            magnitudes[k] = (byte) Math.min(127, Math.hypot(re, im) / n / 128);
        }
        return magnitudes;
    }

    /** The buffer's level in decibels of its RMS sample value (0 for silence). */
    private static int soundSize(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += samples[i] * samples[i];
        }
        double rms = count == 0 ? 0 : Math.sqrt(sum / count);
        return rms < 1 ? 0 : (int) (20 * Math.log10(rms));
    }
}

/* Part of the replacement for the zlw recorder library (see RecordManager): 16-bit PCM settings. */
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

public class RecordConfig {

    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int sampleRate = 16000;

    /** An AudioFormat channel mask; each bit set is one channel. */
    public int getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}

/* Part of the replacement for the zlw recorder library (see RecordManager). */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}

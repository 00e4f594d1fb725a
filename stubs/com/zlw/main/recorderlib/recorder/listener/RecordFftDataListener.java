/* Part of the replacement for the zlw recorder library (see RecordManager). */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}

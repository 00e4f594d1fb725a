/* Part of the replacement for the zlw recorder library (see RecordManager). */
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING
    }
}

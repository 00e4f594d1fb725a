/* Part of the replacement for the zlw recorder library (see RecordManager). */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}

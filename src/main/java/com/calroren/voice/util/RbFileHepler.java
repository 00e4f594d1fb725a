package com.calroren.voice.util;

import android.content.Context;

import java.io.File;

public class RbFileHepler {

    /** Set by the Application and by the pages that record. */
    public static Context context;

    /** The folder for new recordings under the app's files, created when missing. */
    public static String getNewRecordFileStorageFolder() {
        File folder = new File(context.getFilesDir(), "record");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}

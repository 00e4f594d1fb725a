/*
 * Handles taps on the recorder screen's main button and switches between starting and stopping a
 * recording, but only after the storage and audio permissions are granted. To start, it marks the
 * button selected, restarts a 100 ms timer that writes elapsed time into the fragment's length
 * field and timer label, and then asks the fragment to start the recorder. A tap while the button
 * is selected calls the fragment's reset instead. All shared state lives in the fragment's fields.
 */
package com.calroren.voice.ui.main.fragment;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

class RecordClickListener implements View.OnClickListener {
   final RecorderFragment fragment;

    RecordClickListener(RecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps from any view other than the main button are ignored.
        if (v!=fragment.mainButton){
            return;
        }
        // Permissions are requested on every tap. The subscriber gets true only when all three are
        // granted.
        new RxPermissions(fragment.getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        // The button's selected state is the recording flag: selected means a
                        // recording is running, so this tap stops it.
                        if (fragment.mainButton.isSelected()) {
                            //正在录音 结束
                            fragment.reset();
                        } else {
                            //开始录音
                            fragment.mainButton.setSelected(true);
                            fragment.rec_tv.setText("录制中");
                            // Any earlier timer is cancelled so two tasks never write the label at
                            // once.
                            if(fragment.timer != null) {
                                fragment.timer.cancel();
                                fragment.timer = null;
                            }
                            fragment.timer = new Timer();
                            // The start time is set before scheduling, so the first tick at delay
                            // 0 shows about 00:00.
                            fragment.recordingStartTimestamp = System.currentTimeMillis();
                            fragment.timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the timer's thread. The fragment later sends this
                                    // value as the sound length.
                                    fragment.length = System.currentTimeMillis() - fragment.recordingStartTimestamp;
                                    // Only minutes and seconds are shown, so the display wraps at
                                    // 60 minutes. For example, 65000 ms is shown as 01:05.
                                    // Formatted in UTC, so the label is a duration and no zone
                                    // offset shifts it.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                    String timeStr = simpleDateFormat.format(new Date(fragment.length));
                                    // The label is updated on the UI thread by posting to the
                                    // view, because this code runs on the timer thread.
                                    fragment.textViewTimer.post(() -> fragment.textViewTimer.setText(timeStr));}
                            },0, 100);
                            // The recorder starts only after the timer and label are set up.
                            fragment.startVoiceRecorder();
                        }
                    } else {
                        // Runs when any of the three permissions is refused. The button stays
                        // unselected.
                        Toast.makeText(fragment.activity, "录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

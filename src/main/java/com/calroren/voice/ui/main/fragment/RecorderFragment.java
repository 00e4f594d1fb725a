/*
 * Hosts the voice recording screen and exposes the start, stop and reset steps that
 * RecordClickListener drives through the fragment's fields. onCreateView finds the views and
 * attaches that listener to the main button. startVoiceRecorder sets up the shared RecordManager
 * singleton for 44100 Hz, points it at the folder from RbFileHepler and registers listeners. FFT
 * data then feeds the wave view, and a finished file opens VoiceMakeUpActivity with its path and
 * the length measured by the timer. reset restores the idle UI, cancels the timer and stops the
 * recorder. The fragment also builds dialogs that send the user to system settings for overlay or
 * app permissions.
 */
package com.calroren.voice.ui.main.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calroren.voice.ui.WaveLineView2;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.voicemakeup.VoiceMakeUpActivity;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.xsky.voice.R;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.util.Timer;

public class RecorderFragment extends Fragment {
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private static final int VIDEO_PERMISSIONS_CODE = 1;
    /**
     * Its length is compared with grantResults to decide whether each result is checked.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public TextView textViewTimer;
    /**
     * Cleared at each start and filled from the recorder's result file.
     */
    public String currentFilePath = "";
    /**
     * Epoch milliseconds at which the current recording started. The timer task subtracts it to
     * get the elapsed time.
     */
    public long recordingStartTimestamp = 0;
    /**
     * Holds at most one live timer. It is null whenever reset has run.
     */
    public Timer timer = null;
    public WaveLineView2 waveLineView2;
    /**
     * Built when the field is initialised and holds this fragment, whose fields it reads and
     * writes.
     */
    View.OnClickListener onClickListener = new RecordClickListener(this);
    ImageView mainButton;
    /**
     * Captured in onCreateView and used for toasts, intents and dialogs. It is null before then.
     */
    FragmentActivity activity;
    TextView rec_tv;
    /**
     * Elapsed milliseconds written by the timer thread. It is sent as soundLength and then set
     * back to 0.
     */
    long length;
    private Toolbar mToolbar;
    private ImageView imageView;
    private TextView recoder_timer_hint;
    private RelativeLayout relativeLayoutTitleBar;
    private int mColor;
    private RelativeLayout menuRe;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_record, container, false);
        activity = getActivity();
        // Gives RbFileHepler a context before startVoiceRecorder asks it for a folder.
        RbFileHepler.context = activity;

        textViewTimer = view.findViewById(R.id.time_tv);
        mainButton = view.findViewById(R.id.mkf_img);
        mainButton.setOnClickListener(onClickListener);
        rec_tv = view.findViewById(R.id.rec_tv);
        waveLineView2 = view.findViewById(R.id.voice_make_up_anim_image_view);

        return view;
    }

    /**
     * Returns the screen to idle. Clearing the selection makes the next tap start a new recording,
     * and cancelling the timer before writing 00:00 stops later ticks from rewriting the label.
     */
    public void reset() {
        mainButton.setSelected(false);
        rec_tv.setText("点击开始录制");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        textViewTimer.setText("00:00");
        stopVoiceRecorder();
    }

    /**
     * The config is read from the singleton, changed and written back with changeRecordConfig, so
     * settings not touched here keep their values.
     */
    public void startVoiceRecorder() {
        RecordConfig recordConfig = RecordManager.getInstance().getRecordConfig();
        recordConfig.setChannelConfig(AudioFormat.CHANNEL_OUT_STEREO);
        recordConfig.setSampleRate(44100);
        RecordManager.getInstance().changeRecordConfig(recordConfig);
        // Any session already running on the shared singleton is stopped before the folder and
        // listeners are replaced.
        RecordManager.getInstance().stop();
        currentFilePath = "";

        Log.e("calroren", RbFileHepler.getNewRecordFileStorageFolder());
        RecordManager.getInstance().changeRecordDir(RbFileHepler.getNewRecordFileStorageFolder());


        // Each start registers its listeners again on the singleton. The state listener only logs,
        // whatever the state.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                Log.e("calroren", "开始录音");
            }

            @Override
            public void onError(String error) {
                Log.e("calroren", "录音出现错误:" + error);
                Toast.makeText(activity, "录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", Toast.LENGTH_SHORT).show();
            }
        });


        // Passes each FFT frame to the wave view to draw the animation.
        RecordManager.getInstance().setRecordFftDataListener(data -> {
            waveLineView2.setData(data);
        });

        RecordManager.getInstance().setRecordResultListener(result -> {

            // Navigates only when the file exists and its absolute path is non-empty. Otherwise it
            // shows an error toast.
            if (result.exists()) {
                currentFilePath = result.getAbsolutePath();
                if (!currentFilePath.isEmpty()) {
                    Intent intent = new Intent(activity, VoiceMakeUpActivity.class);
                    intent.putExtra("filePath", currentFilePath);
                    intent.putExtra("soundLength", length);
                    // Cleared after being put into the intent, so the measured length is used
                    // once.
                    length = 0;
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "录音出现错误，无法读取录音文件", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, "录音出现错误，无法读取录音文件", Toast.LENGTH_LONG).show();
            }
        });

        // Only logs the sound level.
        RecordManager.getInstance().setRecordSoundSizeListener(soundSize -> {
            Log.e("calroren", String.format("setRecordSoundSizeListener soundSize is : %d", soundSize));

        });

        // Called last, once the config, folder and every listener are in place.
        RecordManager.getInstance().start();
    }

    public void stopVoiceRecorder() {
        RecordManager.getInstance().stop();
    }

    /**
     * A recording still running when the views go is ended with them by reset, without handing
     * its file to this gone screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecordManager.getInstance().setRecordResultListener(null);
        reset();
    }

    /**
     * Builds a two-action message dialog. Cancel dismisses it and warns that the overlay feature
     * won't work. The authorise action opens the overlay-permission settings for this package on
     * API 23 and above, and below that it only dismisses the dialog.
     */
    public void showFloatDialogPermissonDialog() {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("您需要打开系统悬浮窗权限，才能正常使用悬浮窗功能，现在立即去授权？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        Toast.makeText(activity, "您尚未开启系统悬浮窗权限，将无法正常使用悬浮框功能", Toast.LENGTH_LONG).show();
                    }
                })
                .addAction("去授权", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {

                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(permissionIntent, 0);
                        }
                    }
                })
                .show();
    }

    /**
     * When the result count matches the requested list, the first denied entry opens the settings
     * dialog, shows a toast and returns. For example, {GRANTED, DENIED, GRANTED} stops at the
     * second entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VIDEO_PERMISSIONS_CODE) {
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showDialog();
                        Toast.makeText(activity, "请求权限被拒绝", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Toast.makeText(activity, "已授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick yes or no.
     * Yes opens the app's details settings.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("变声器需要录音和读写权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        goToAppSetting();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 启动到app详细配置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for the host app, so the settings screen opens for this app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs only on API 23 and above. When a listed permission is not granted, it requests the full
     * list with code 101, which onRequestPermissionsResult does not handle.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WAKE_LOCK,

            };
            for (String permission : mPermissionList) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 101);
                }
            }
        }
    }
}

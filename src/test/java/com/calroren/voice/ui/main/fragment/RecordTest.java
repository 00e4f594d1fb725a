/*
 * Robolectric tests of recording and voice make-up. A fake microphone feeds a sine wave, the
 * recorder fragment in MainActivity writes a WAV file, and VoiceMakeUpActivity receives it with
 * its length, applies a gear and saves it to the store. Other tests cover ending a recording by
 * destroying the activity, saving without a gear, and refused permissions. The default time zone
 * is captured at class load and restored after each test, because one test changes it.
 */
package com.calroren.voice.ui.main.fragment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.calroren.voice.data.ObjectBoxTestRunner;
import com.calroren.voice.ui.MyRecordActivity;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.voicemakeup.VoiceMakeUpActivity;
import com.calroren.voice.voicemakeup.VoiceMakeUpGearCardItem;
import com.xsky.voice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(ObjectBoxTestRunner.class)
public class RecordTest {

    private static final TimeZone zone = TimeZone.getDefault();

    @After
    public void closeStore() {
        DataManager.close();
        TimeZone.setDefault(zone);
    }

    private static RecorderFragment recorder(MainActivity activity) {
        // The recorder fragment is looked up by the tag "record".
        return (RecorderFragment) activity.getSupportFragmentManager().findFragmentByTag("record");
    }

    private static ByteBuffer wavHeader(File wav) throws IOException {
        byte[] header = new byte[44];
        try (FileInputStream in = new FileInputStream(wav)) {
            // Reads the first 44 bytes, the size of a canonical WAV header, and fails unless all
            // 44 were read at once.
            assertEquals(44, in.read(header));
        }
        // RIFF header fields are little-endian, so the buffer's getShort and getInt read them
        // correctly.
        return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void speakIntoTheMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    // Each read fills the requested span with a sine of amplitude 8000 and period
                    // 8π, about 25 samples. The phase restarts at i = 0 on every call.
                    data[offset + i] = (short) (8000 * Math.sin(i / 4.0));
                }
                try {
                    Thread.sleep(10); // a microphone delivers in real time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // Granting all three permissions up front lets the record button start without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void recordChangeAndKeepAVoice() throws Exception {
        speakIntoTheMicrophone();
        // A half-hour offset would show up in the "00:00" timer check if the timer text depended
        // on the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecorderFragment fragment = recorder(activity);

        fragment.mainButton.performClick();
        assertTrue(fragment.mainButton.isSelected());
        assertEquals("录制中", fragment.rec_tv.getText().toString());
        // Real sleep, so the recording thread gathers audio. Less than a second has passed, so the
        // timer still reads "00:00".
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00", fragment.textViewTimer.getText().toString());
        fragment.mainButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.mainButton.isSelected());
        assertEquals("点击开始录制", fragment.rec_tv.getText().toString());

        // Stopping starts VoiceMakeUpActivity with "filePath" and a positive "soundLength".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceMakeUpActivity.class.getName(), intent.getComponent().getClassName());
        long soundLength = intent.getLongExtra("soundLength", 0);
        assertTrue(soundLength > 0);
        File wav = new File(intent.getStringExtra("filePath"));
        ByteBuffer header = wavHeader(wav);
        assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header.array(), 8, 4, "US-ASCII"));
        // Offset 22 holds the channel count (2) and offset 24 the sample rate (44100). Offset 40
        // holds the data size, which equals the file length minus the 44-byte header.
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertTrue(header.getInt(40) > 0);
        assertEquals(wav.length() - 44, header.getInt(40));

        // The "萝莉" gear (factor 1.3) writes and plays a copy at 1.3 times the sample rate.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceMakeUpActivity makeUp = Robolectric.buildActivity(VoiceMakeUpActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView gears = makeUp.findViewById(R.id.voice_make_up_gears);
        // Adapter position 1 is the "萝莉" gear.
        VoiceMakeUpGearCardItem gear = (VoiceMakeUpGearCardItem) gears.findViewHolderForAdapterPosition(1);
        assertEquals("萝莉", gear.textView.getText().toString());
        gear.button.performClick();
        File made = new File(wav.getParent(), wav.getName().replace(".wav", "_x1.3.wav"));
        // 44100 × 1.3 = 57330. The byte rate at offset 28 is 57330 × 4 = 229320, that is 2
        // channels of 2 bytes per frame. The equal file length shows that only the header changed.
        assertEquals(57330, wavHeader(made).getInt(24));
        assertEquals(57330 * 4, wavHeader(made).getInt(28));
        assertEquals(wav.length(), made.length());

        makeUp.findViewById(R.id.voice_make_up_save).performClick();
        List<MyRecordEntity> records = DataManager.getInstance().myRecordEntityBox.getAll();
        assertEquals(1, records.size());
        assertEquals(made.getAbsolutePath(), records.get(0).localPath);
        // The stored length is soundLength / 1.3, truncated: for example, 1300 ms becomes 1000.
        assertEquals((long) (soundLength / 1.3f), records.get(0).soundLength);
        // Saving opens the records list.
        assertEquals(MyRecordActivity.class.getName(), shadowOf(makeUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenEndsTheRecording() throws Exception {
        speakIntoTheMicrophone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecorderFragment fragment = recorder(controller.get());
        fragment.mainButton.performClick();
        Thread.sleep(100);
        // Destroying the activity mid-recording clears the timer. It leaves exactly one WAV file
        // with a RIFF header in the storage folder, and starts no make-up screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.timer);
        File[] wavs = new File(RbFileHepler.getNewRecordFileStorageFolder()).listFiles();
        assertEquals(1, wavs.length);
        assertEquals("RIFF", new String(wavHeader(wavs[0]).array(), 0, 4, "US-ASCII"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void savingWithoutAGearKeepsTheOriginal() {
        // The path need not exist: saving with no gear stores the given path and length unchanged.
        Intent intent = new Intent().putExtra("filePath", "/records/a.wav").putExtra("soundLength", 5000L);
        VoiceMakeUpActivity makeUp = Robolectric.buildActivity(VoiceMakeUpActivity.class, intent).setup().get();
        makeUp.findViewById(R.id.voice_make_up_save).performClick();
        MyRecordEntity record = DataManager.getInstance().myRecordEntityBox.getAll().get(0);
        assertEquals("/records/a.wav", record.localPath);
        assertEquals(5000, record.soundLength);
    }

    @Test
    public void aRefusedPermissionShowsTheToastAndRecordsNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecorderFragment fragment = recorder(activity);
        fragment.mainButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // All requested permissions are denied. The result is a toast, the button is not selected,
        // and no "record" folder is created in the files directory.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.mainButton.isSelected());
        assertFalse(new File(RbFileHepler.context.getFilesDir(), "record").exists());
    }

    @Test
    public void aDeniedResultOffersThisAppsSettingsPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] permissions = {READ_EXTERNAL_STORAGE, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};
        // One denied result under request code 1 shows a dialog. Its positive button opens this
        // package's app-details settings.
        recorder(activity).onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.xsky.voice", settings.getDataString());
    }
}

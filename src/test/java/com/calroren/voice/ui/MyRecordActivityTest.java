/*
 * Robolectric tests that drive the saved-records screen through its views and check the results in
 * the store reached through DataManager. Each test seeds entities with record() before open(),
 * because the activity lists what is stored when it is set up. Rows are reached with row(), and
 * dialog buttons with find() and clickInLatestDialog(), which MineFragmentTest also reuses. The
 * @Before hook gives every media file a 1000 ms duration, so tests can advance the paused main
 * looper to playback completion. The @After hook closes the store after each test.
 */
package com.calroren.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.calroren.voice.data.ObjectBoxTestRunner;
import com.xsky.voice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(ObjectBoxTestRunner.class)
public class MyRecordActivityTest {

    /**
     * Set by open(); row() and the assertions read it, so open() must run before either.
     */
    private MyRecordActivity activity;

    @Before
    public void everyFilePlaysForOneSecond() {
        // MediaInfo(1000, 0) gives each data source a 1000 ms duration and no preparation delay,
        // so advancing the clock 1000 ms completes playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void closeStore() {
        // Each test puts entities through DataManager.getInstance(), so the store is closed after
        // every test.
        DataManager.close();
    }

    /**
     * Stores one entity. Tests call it in display order, because they expect "a" then "b" at rows
     * 0 and 1.
     */
    private static void record(String name, String path, long soundLength) {
        MyRecordEntity entity = new MyRecordEntity();
        entity.name = name;
        entity.localPath = path;
        entity.soundLength = soundLength;
        DataManager.getInstance().myRecordEntityBox.put(entity);
    }

    private void open() {
        // setupActivity runs the lifecycle up to resumed and visible. The idle then drains posted
        // work so the RecyclerView has laid out its rows before row() looks them up.
        activity = Robolectric.setupActivity(MyRecordActivity.class);
        idle();
    }

    private static void idle() {
        // The main looper is paused, so posted work such as layouts and click results runs only
        // when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyRecordItemView row(int position) {
        RecyclerView list = activity.findViewById(R.id.my_record_list);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // missing row shows up as a NullPointerException in the caller.
        return (MyRecordItemView) list.findViewHolderForAdapterPosition(position);
    }

    /** The first view under root that is an EditText (text null) or shows text. */
    public static View find(View root, String text) {
        // Searches depth-first, checking the root before its children. With text null, the first
        // EditText matches. Otherwise a TextView matches only when its text is exactly equal,
        // which also covers dialog buttons, since Button extends TextView.
        if (text == null ? root instanceof EditText
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickInLatestDialog(String text) {
        // Fails with a NullPointerException when no dialog has been shown or no view carries the
        // text. The idle lets the click's posted effects run before the caller asserts.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    @Test
    public void listsRecordsAndMovesTheExpandedBar() {
        // 83000 ms is 83 s, so the length reads "00:01:23". Serials are 1-based and two digits:
        // row 0 is "01".
        record("a", "/a.wav", 83000);
        record("b", "/b.wav", 1000);
        open();
        assertEquals("01", row(0).textViewSerial.getText().toString());
        assertEquals("a", row(0).textViewTitle.getText().toString());
        assertEquals("00:01:23", ((TextView) row(0).itemView.findViewById(R.id.my_record_item_length)).getText().toString());
        assertEquals("02", row(1).textViewSerial.getText().toString());

        row(0).buttonMore.performClick();
        idle();
        assertEquals(View.VISIBLE, row(0).layoutOpBar.getVisibility());
        // Opening the bar on another row collapses the one already open, so at most one bar is
        // visible. A second click on the same row closes it.
        row(1).buttonMore.performClick();
        idle();
        assertEquals(View.GONE, row(0).layoutOpBar.getVisibility());
        assertEquals(View.VISIBLE, row(1).layoutOpBar.getVisibility());
        row(1).buttonMore.performClick();
        idle();
        assertEquals(View.GONE, row(1).layoutOpBar.getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTitlePlaysItsFileAndStaysSelectedUntilTheEnd() {
        record("a", "/a.wav", 1000);
        // A record with an empty path and zero length. Clicking its title below must not restart
        // the player.
        record("empty", "", 0);
        open();
        row(0).textViewTitle.performClick();
        idle();
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource("/a.wav"), player.getDataSource());
        assertTrue(row(0).textViewTitle.isSelected());

        // With the 1000 ms duration set in setup, advancing the clock 1000 ms reaches
        // PLAYBACK_COMPLETED, and the title loses its selected state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        assertFalse(row(0).textViewTitle.isSelected());

        row(1).textViewTitle.performClick();
        idle();
        // The state stays completed, so the empty-path row started no playback.
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
    }

    @Test
    public void renameNeedsANonBlankName() {
        record("old", "/a.wav", 1000);
        open();
        row(0).buttonEdit.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) find(dialog.getWindow().getDecorView(), null);
        // A name of only spaces counts as blank: the screen shows a toast and the dialog stays
        // open.
        name.setText("   ");
        clickInLatestDialog("确定");
        assertEquals("请输入录音标题", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("新名字");
        clickInLatestDialog("确定");
        assertFalse(dialog.isShowing());
        // A valid name is written to the store and to the visible row.
        assertEquals("新名字", DataManager.getInstance().myRecordEntityBox.getAll().get(0).name);
        assertEquals("新名字", row(0).textViewTitle.getText().toString());
    }

    @Test
    public void removeDeletesTheRecord() {
        record("a", "/a.wav", 1000);
        record("b", "/b.wav", 1000);
        open();
        row(0).buttonRemove.performClick();
        idle();
        // Removal happens only after the "删除" button in the confirmation dialog is clicked.
        clickInLatestDialog("删除");
        List<MyRecordEntity> left = DataManager.getInstance().myRecordEntityBox.getAll();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).name);
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void sendingOpensTheMessengerAndPlaysAfterTheDelay() {
        record("a", "/a.wav", 1000);
        open();
        row(0).buttonQq.performClick();
        idle();
        // No QQ package is registered with the shadow package manager, so the screen shows a toast
        // and starts nothing.
        assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weChat);
        // Registering a main/launcher filter for the WeChat component makes it resolvable, so the
        // send button can start it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        // With a 2 s delay, no player exists after 1900 ms, and one appears and starts on "/a.wav"
        // once the clock reaches 2000 ms.
        DataManager.getInstance().saveConfigDelaySecond(2);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created from here on, so the delayed player can
        // be inspected.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));

        row(0).buttonWx.performClick();
        idle();
        assertEquals(weChat, shadowOf(activity).getNextStartedActivity().getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(players.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource("/a.wav"), players.get(0).getDataSource());
    }
}

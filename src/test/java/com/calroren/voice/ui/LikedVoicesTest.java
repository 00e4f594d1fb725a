/*
 * Drives the liked tab of the recordings page against a local HTTP server and Robolectric's media
 * player shadow. The server counts requests and holds each answer until the test releases a latch,
 * so the test can see the row highlighted while the download waits. It serves four bytes at
 * /voices/a.mp3 and a 404 for any other path. The tests check three cases: a download happens once
 * and the cached copy plays on the next tap; a failed download clears the highlight without
 * creating a player; an empty URL shows a toast and sends no request.
 */
package com.calroren.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.ObjectBoxTestRunner;
import com.calroren.voice.data.VoiceLikeEntity;
import com.calroren.voice.util.UtilHelper;
import com.sun.net.httpserver.HttpServer;
import com.xsky.voice.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(ObjectBoxTestRunner.class)
public class LikedVoicesTest {

    private HttpServer server;
    /**
     * Counts the requests that reach the server. The cache means a second tap on the same voice
     * must not add one.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** The server answers only once the test has seen the highlight. */
    private volatile CountDownLatch answer;
    /**
     * Shadows of the players created after the page opened, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MyRecordActivity activity;
    /**
     * Set once any poll finds the newest player in the started state.
     */
    private boolean sawPlaying;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voices/", exchange -> {
            requests.incrementAndGet();
            try {
                // Waits at most 5 seconds, so a request the test never releases still gets an
                // answer.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] voice = {1, 2, 3, 4};
            if (exchange.getRequestURI().getPath().equals("/voices/a.mp3")) {
                exchange.sendResponseHeaders(200, voice.length);
                exchange.getResponseBody().write(voice);
            } else {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // makeUrl reads this property, so relative remote URLs go to this server.
        System.setProperty(UtilHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Every source counts as playable, lasting 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Undoes the global settings so one test does not leak into the next. The next getInstance
        // opens the store again.
        System.clearProperty(UtilHelper.BASE_URL_PROPERTY);
        DataManager.close();
    }

    private void openWithLiked(String title, String remoteUrl) {
        VoiceLikeEntity entity = new VoiceLikeEntity();
        entity.title = title;
        entity.remoteUrl = remoteUrl;
        // Stored before the page opens, so its liked list includes this entity.
        DataManager.getInstance().voiceLikeEntityBox.put(entity);
        activity = Robolectric.setupActivity(MyRecordActivity.class);
        // Switches the page to the liked tab.
        activity.findViewById(R.id.liked).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops players made while opening the page, so only those created by taps are counted.
        players.clear();
    }

    private View row() {
        RecyclerView list = activity.findViewById(R.id.my_liked_list);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private boolean highlighted() {
        return row().findViewById(R.id.my_record_item_title).isSelected();
    }

    /** Taps the row and runs the main looper while the download (on another thread) and playing go on. */
    private void tapAndWait() throws InterruptedException {
        // A new latch for each tap, so the server holds this request until the highlight has been
        // checked.
        answer = new CountDownLatch(1);
        row().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(highlighted());
        answer.countDown();
        // Polls up to 100 times until the highlight clears: about 2 s of real time and 10 s of
        // looper time. The sleep lets the download thread run, and advancing the looper lets
        // delayed and playback callbacks fire.
        for (int i = 0; i < 100 && highlighted(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Playback can start and end between polls, so the state is sampled on each round.
            sawPlaying |= !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED;
        }
        assertFalse(highlighted());
    }

    @Test
    public void aLikedVoiceDownloadsOnceAndPlays() throws InterruptedException {
        openWithLiked("a", "/voices/a.mp3");
        RadioButton myRecord = activity.findViewById(R.id.my_record);
        RadioButton liked = activity.findViewById(R.id.liked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_liked_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_record_list).getVisibility());
        // The checked tab's text turns white and the other uses the bar background colour.
        assertEquals(0xffffffff, liked.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.bar_bg), myRecord.getCurrentTextColor());

        tapAndWait();
        // The first tap downloaded the file with exactly one request.
        assertEquals(1, requests.get());
        assertTrue(sawPlaying);
        // played to its end, then released
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The second tap finds the cached file, so there is no new request, but a new player is
        // made.
        tapAndWait();
        assertEquals(1, requests.get());
        assertEquals(2, players.size());

        myRecord.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.my_liked_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_record_list).getVisibility());
        assertEquals(0xffffffff, myRecord.getCurrentTextColor());
    }

    @Test
    public void aMissingFileClearsTheHighlight() throws InterruptedException {
        // Has no leading slash, which makeUrl adds. The server answers 404 for this path.
        openWithLiked("gone", "voices/missing.mp3");
        tapAndWait();
        assertEquals(1, requests.get());
        // Nothing was downloaded, so no player was created.
        assertTrue(players.isEmpty());
    }

    @Test
    public void anEmptyUrlShowsTheToast() {
        // makeUrl leaves an empty URL unchanged, so no request is sent and the page shows its
        // error toast straight away.
        openWithLiked("empty", "");
        row().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("声音文件不存在或下载失败[0x1a]", ShadowToast.getTextOfLatestToast());
        assertFalse(highlighted());
        assertEquals(0, requests.get());
    }
}

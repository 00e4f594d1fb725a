/*
 * One Robolectric test for the main screen. It checks that the recorder page shows first, with its
 * microphone image visible and the timer at "00:00". It then checks that tapping the mine tab
 * hides that page and shows the mine page. DataManager is closed after the test.
 */
package com.calroren.voice.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.ObjectBoxTestRunner;
import com.xsky.voice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ObjectBoxTestRunner.class)
public class MainActivityTest {

    @After
    public void closeStore() {
        DataManager.close();
    }

    @Test
    public void startsOnTheRecorderPageAndReachesTheMinePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // isShown is true only when the view and all its ancestors are visible, so it tells apart
        // the page currently showing.
        assertTrue(activity.findViewById(R.id.mkf_img).isShown());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        assertFalse(activity.findViewById(R.id.re1).isShown());

        activity.findViewById(R.id.tab_mine).performClick();
        // The tab click's page switch has posted work, so the main looper is drained before the
        // visibility checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.re1).isShown());
        assertFalse(activity.findViewById(R.id.mkf_img).isShown());
    }
}

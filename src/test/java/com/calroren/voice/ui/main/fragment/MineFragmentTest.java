/*
 * Robolectric tests for the mine page inside MainActivity. open() builds the activity, taps the
 * mine tab and finds the fragment by the tag "mine". click() taps a view in the fragment and
 * drains the main looper. Results are read from DataManager settings, from shared preferences, and
 * from the activities and services the activity shadow records as started or stopped. The
 * float-window helper also creates and destroys the service itself, counting views in the shadow
 * window manager to see its window appear and go.
 */
package com.calroren.voice.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.pinode.serveradapter.TestSignIn;

import com.calroren.voice.ShopActivity;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.ObjectBoxTestRunner;
import com.calroren.voice.floatdialg.FloatWindowService;
import com.calroren.voice.ui.MyRecordActivity;
import com.calroren.voice.ui.MyRecordActivityTest;
import com.calroren.voice.ui.main.BootStrapActivity;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.util.SpUtil;
import com.xsky.voice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(ObjectBoxTestRunner.class)
public class MineFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MineFragment mine;

    @After
    public void signOutAndCloseStore() throws ReflectiveOperationException {
        // Resets the VIP flag that aVipPassesTheAdGate turns on, then closes the store.
        TestSignIn.vip(false);
        DataManager.close();
    }

    private void open() {
        // The controller is kept so that delayIsSavedAndShownAgain can pause and resume the
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_mine).performClick();
        // The fragment is looked up only after the tab click, using the tag "mine".
        mine = (MineFragment) activity.getSupportFragmentManager().findFragmentByTag("mine");
    }

    private void click(int id) {
        mine.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedClass() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private int windowViews() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Counts the views the shadow window manager holds, to see whether the float window's view
        // was added or removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
    }

    private boolean isSwitchOn() {
        return ((SwitchCompat) mine.getView().findViewById(R.id.mine_list_switch_button)).isChecked();
    }

    /** Toggles the float window on, then off: the service's view comes and goes. */
    private void floatWindowTogglesOnAndOff(Runnable toggle) {
        // Taken as a baseline, because the window manager may already hold views from the
        // activity.
        int windows = windowViews();
        toggle.run();
        assertTrue(DataManager.getInstance().isConfigShowFloatDialog());
        assertTrue(isSwitchOn());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start intent and does not run the service. Building it from
        // that intent and calling create() adds its view, so the count rises by one.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create();
        assertEquals(windows + 1, windowViews());

        toggle.run();
        assertFalse(DataManager.getInstance().isConfigShowFloatDialog());
        assertFalse(isSwitchOn());
        // Stopping is also only recorded, so destroy() is called by hand; that removes the view
        // and brings the count back to the baseline.
        assertEquals(FloatWindowService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(windows, windowViews());
    }

    @Test
    public void delayIsSavedAndShownAgain() {
        open();
        click(R.id.delay_2);
        assertEquals(2, DataManager.getInstance().getConfigDelaySecond());
        // Changing the store outside the page and then pausing and resuming checks that resume
        // reloads the chosen delay into the radio group.
        DataManager.getInstance().saveConfigDelaySecond(3);
        controller.pause().resume();
        assertTrue(((RadioButton) mine.getView().findViewById(R.id.delay_3)).isChecked());
    }

    @Test
    public void withThePermissionTheFloatWindowToggles() {
        // With overlay permission granted, the switch box toggles the float window directly.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        floatWindowTogglesOnAndOff(() -> click(R.id.mine_list_switch_box));
    }

    @Test
    public void withoutThePermissionItIsAskedFor() {
        open();
        // Without the permission, tapping re3 opens a dialog. "取消" gives a toast, and "去授权" opens
        // the overlay-permission settings for this package. The setting stays off either way.
        click(R.id.re3);
        MyRecordActivityTest.clickInLatestDialog("取消");
        assertEquals("您尚未开启系统悬浮窗权限，将无法正常使用悬浮框功能", ShadowToast.getTextOfLatestToast());
        click(R.id.re3);
        MyRecordActivityTest.clickInLatestDialog("去授权");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:com.xsky.voice", settings.getDataString());
        assertFalse(DataManager.getInstance().isConfigShowFloatDialog());
    }

    @Test
    public void theAdGateLeadsToTheShopOrTheRewardVideo() {
        // With this saved flag set, turning on the float window first shows a gate dialog instead
        // of toggling.
        SpUtil.saveSp(RuntimeEnvironment.getApplication(), true);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        click(R.id.re3);
        // "去广告" opens the shop and leaves the setting off.
        MyRecordActivityTest.clickInLatestDialog("去广告");
        assertEquals(ShopActivity.class.getName(), nextStartedClass());
        assertFalse(DataManager.getInstance().isConfigShowFloatDialog());
        click(R.id.mine_list_switch_button);
        // The switch button shows the same gate, and cancelling it leaves the switch off.
        ShadowDialog.getLatestDialog().cancel();
        assertFalse(isSwitchOn());

        floatWindowTogglesOnAndOff(() -> {
            click(R.id.re3);
            // Confirming the gate with "确定" then toggles the float window just as the plain switch
            // box does.
            MyRecordActivityTest.clickInLatestDialog("确定");
        });
    }

    @Test
    public void aVipPassesTheAdGate() throws ReflectiveOperationException {
        // A VIP user gets no gate dialog: one tap turns the setting on directly.
        TestSignIn.vip(true);
        SpUtil.saveSp(RuntimeEnvironment.getApplication(), true);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        click(R.id.re3);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(DataManager.getInstance().isConfigShowFloatDialog());
    }

    @Test
    public void privacyAgreementIsRecorded() {
        open();
        click(R.id.re4);
        assertTrue(mine.privacyPopupDialog.isShowing());
        // Agreeing closes the privacy dialog and stores "privacy_allowed" as true in the "config"
        // preferences.
        mine.privacyPopupDialog.findViewById(R.id.privacy_agree).performClick();
        assertFalse(mine.privacyPopupDialog.isShowing());
        assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("privacy_allowed", false));
    }

    @Test
    public void helpOpensAndCloses() {
        open();
        click(R.id.btn_wf);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Clicking the help layout closes the help dialog.
        help.findViewById(R.id.lin_help).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void entriesOpenTheirPages() {
        open();
        click(R.id.re00);
        assertEquals(ShopActivity.class.getName(), nextStartedClass());
        click(R.id.re1);
        assertEquals(MyRecordActivity.class.getName(), nextStartedClass());
        click(R.id.btn_jc);
        assertEquals(BootStrapActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void theMarketOpensThisAppsPageOrSaysThereIsNone() {
        open();
        click(R.id.re5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.xsky.voice", market.getDataString());

        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the market intent. The page catches that case and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.re5);
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Builds a settings screen whose rows open other screens, choose a delay, toggle a floating
 * window, show a privacy dialog and show a help dialog. The delay radio group and the
 * floating-window switch both write to DataManager, and onResume and updateDialog read the stored
 * values back into the widgets. Floating-window toggling is gated: VIP users, or any user when
 * SpUtil.getSp returns false, toggle directly in openFloat; others get a dialog that can play a
 * reward video preloaded by loadAd, whose verify callback runs the same toggle. onCreateView must
 * run first because it sets activity and mTTAdNative, which the other methods use.
 */
package com.calroren.voice.ui.main.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.model.LoginData;

import com.calroren.voice.ShopActivity;
import com.calroren.voice.config.TTAdManagerHolder;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.floatdialg.FloatDialogHelper;
import com.calroren.voice.ui.MyRecordActivity;
import com.calroren.voice.ui.main.BootStrapActivity;
import com.calroren.voice.ui.main.PrivacyPopupDialog;
import com.calroren.voice.util.MarketUtil;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.util.SpUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.xsky.voice.R;

public class MineFragment extends Fragment {
    /**
     * Host activity, assigned in onCreateView; it stays null until then, so no other method should
     * run before the view is created.
     */
    FragmentActivity activity;
    private RelativeLayout re1;
    private RadioButton delay1;
    private RadioButton delay2;
    private RadioButton delay3;
    private RadioButton delay_no;
    private RelativeLayout re3;
    private RelativeLayout re4;
    private RelativeLayout re5;
    private ImageView btn_wf;
    private ImageView btn_jc;

    private LinearLayout mine_list_switch_box;
    private SwitchCompat mine_list_switch_button;


    public PrivacyPopupDialog privacyPopupDialog;
    private static final String TAG = "RewardVideoActivity";
    private boolean mIsExpress = false;//是否请求模板广告
    private TTAdNative mTTAdNative;


    View inflate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field and every widget below is looked up from it, so the
        // lookups only work after this inflation.
        inflate = inflater.inflate(R.layout.activity_setup, container, false);
        // The host activity is stored both here and in RbFileHepler.context in one chained
        // assignment.
        RbFileHepler.context = activity = getActivity();
        // step1:初始化sdk
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

        // Must run before loadAd, because loadAd picks between the express and normal AdSlot from
        // mIsExpress, which this call sets.
        getExtraInfo();
        LoginData loginData = UserCenter.getInstance(getContext()).getData();
        // VIP users skip ad preloading, so mttRewardVideoAd stays null for them; they never need
        // it because openFloat toggles directly for VIP.
        if (loginData != null && loginData.isVip()) {
            Log.e("--", "vip");
        } else {
            loadAd(TTAdManagerHolder.VIDEO_ID, 1);
        }

        re1 = inflate.findViewById(R.id.re1);

        RadioGroup delay_group = inflate.findViewById(R.id.delay_group);
        // Maps the checked button id to seconds: delay_1 to 1, delay_2 to 2, delay_3 to 3, and any
        // other id, including no_delay, to 0.
        delay_group.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.delay_1) {
                DataManager.getInstance().saveConfigDelaySecond(1);
            } else if (i == R.id.delay_2) {
                DataManager.getInstance().saveConfigDelaySecond(2);
            } else if (i == R.id.delay_3) {
                DataManager.getInstance().saveConfigDelaySecond(3);
            } else {
                DataManager.getInstance().saveConfigDelaySecond(0);
            }
        });
        delay1 = inflate.findViewById(R.id.delay_1);
        delay2 = inflate.findViewById(R.id.delay_2);
        delay3 = inflate.findViewById(R.id.delay_3);
        delay_no = inflate.findViewById(R.id.no_delay);
        re3 = inflate.findViewById(R.id.re3);
        re4 = inflate.findViewById(R.id.re4);
        re5 = inflate.findViewById(R.id.re5);
        btn_wf = inflate.findViewById(R.id.btn_wf);
        btn_jc = inflate.findViewById(R.id.btn_jc);
        mine_list_switch_box = inflate.findViewById(R.id.mine_list_switch_box);
        mine_list_switch_button = inflate.findViewById(R.id.mine_list_switch_button);
        // The shop row; the same ShopActivity is also reachable from the ad dialog in showDialog.
        inflate.findViewById(R.id.re00).setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), ShopActivity.class);
            startActivity(intent);
        });

        re1.setOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.setClass(activity, MyRecordActivity.class);
            startActivity(intent);
        });
        re3.setOnClickListener((view) -> {
            openFloat();
        });
        // The switch, its surrounding box and the re3 row all go through openFloat, so the gating
        // and permission checks are the same whichever one is tapped.
        mine_list_switch_button.setOnClickListener((view) -> {
            openFloat();
            // The tap has already flipped the switch; it shows the saved setting again.
            updateDialog();
        });
        mine_list_switch_box.setOnClickListener((view) -> {
            openFloat();
        });
        re4.setOnClickListener((view) -> {
            privacyPopupDialog = new PrivacyPopupDialog(getContext(), onPopUpDialogClickListener);
            privacyPopupDialog.show();
        });
        re5.setOnClickListener((view) -> {
            MarketUtil.openMarket(activity);
        });
        btn_wf.setOnClickListener((view -> {
            onButtonRightTextClicked();
        }));
        btn_jc.setOnClickListener((view -> {
            Intent intent = new Intent();
            intent.setClass(activity, BootStrapActivity.class);
            startActivity(intent);
        }));


        return inflate;
    }

    /**
     * Toggles the stored floating-window flag and the service, in the order save, refresh the
     * switch, then stop or start the service. Example: flag true and VIP user, so the flag is
     * saved as false, the switch is unchecked, then the service stops.
     */
    private void openFloat() {
        //如果是开启状态就关闭
        // 判断是否开启
        LoginData loginData = UserCenter.getInstance(getContext()).getData();
        // && binds tighter than ||, so this reads (logged in and VIP) or SpUtil.getSp returned
        // false; either one allows a direct toggle.
        if (loginData != null && loginData.isVip() || !SpUtil.getSp(getContext())) {
            if (DataManager.getInstance().isConfigShowFloatDialog()) {
                DataManager.getInstance().saveConfigFloatDialog(false);
                //如果结束的话就重刷一遍
                updateDialog();
                FloatDialogHelper.stopFloatService(activity);
            } else {
                // 判断是否有权限
                if (FloatDialogHelper.hasPermission(activity)) {
                    //如果开启的话就要刷新一下
                    DataManager.getInstance().saveConfigFloatDialog(true);
                    updateDialog();
                    //开启权限
                    FloatDialogHelper.startFloatService(activity);
                } else {
                    showFloatDialogPermissonDialog();
                }
            }
        } else {
            // Neither condition held, so the user is offered the shop or a reward video instead of
            // a toggle.
            showDialog(getActivity());
        }
    }

    private void showDialog(Context context) {
        QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog.MessageDialogBuilder(context);
        messageDialogBuilder.setTitle("观看完广告就可以使用了")
                .setMessage("确定要使用吗？？")
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .addAction("去广告", ((dialog, index) -> {
                    startActivity(new Intent(context, ShopActivity.class));
                    dialog.dismiss();
                }))
                .addAction(0, "确定", 0, ((dialog, index) -> {
                    dialog.dismiss();
                    if (null != mttRewardVideoAd) {
                        mttRewardVideoAd.showRewardVideoAd(getActivity());
                    }
                })).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新状态
        //是否有延时，默认无延时
        int delay_second = DataManager.getInstance().getConfigDelaySecond();
        if (delay_second == 0) {
            delay_no.setChecked(true);
        } else if (delay_second == 1) {
            delay1.setChecked(true);
        } else if (delay_second == 2) {
            delay2.setChecked(true);
        } else if (delay_second == 3) {
            delay3.setChecked(true);
        }
        // 悬浮窗权限
        updateDialog();
    }

    /**
     * Copies DataManager's floating-window flag onto the switch.
     */
    private void updateDialog() {
        //  是否显示悬浮框
        //false是关闭
        boolean configShowFloatDialog = DataManager.getInstance().isConfigShowFloatDialog();
        if (configShowFloatDialog) {
            // The switch's checked state is only a mirror of the stored config. The config is the
            // source of truth, and every path that changes it calls this method afterwards.
            mine_list_switch_button.setChecked(true);
        } else {
            mine_list_switch_button.setChecked(false);
        }
    }

    public void showFloatDialogPermissonDialog() {
        QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog.MessageDialogBuilder(activity);
        messageDialogBuilder.setTitle("悬浮窗权限设置")
                .setMessage("您需要打开系统悬浮窗权限，才能正常使用悬浮窗功能，现在立即去授权？")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        String message = "您尚未开启系统悬浮窗权限，将无法正常使用悬浮框功能";
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                })
                .addAction("去授权", (dialog, index) -> {
                    dialog.dismiss();
                    // Below Android M overlay permission is granted at install, so this action
                    // only dismisses there. The result goes to the activity and the flag is not
                    // changed here, so after granting, the user taps the toggle again to switch it
                    // on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 0);
                    }
                })
                .show();
    }

    View.OnClickListener onPopUpDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable view in the privacy dialog is expected to carry a String tag of
            // "disagree" or "agree"; any other tag does nothing.
            String tag = (String) v.getTag();

            if (tag.equals("disagree")) {
                privacyPopupDialog.dismiss();
                // Declining finishes and removes every task of the app, then ends the process with
                // System.exit(0).
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    task.finishAndRemoveTask();
                }
                System.exit(0);
            } else if (tag.equals("agree")) {
                privacyPopupDialog.dismiss();
                // Agreeing records consent in DataManager so the choice persists beyond this
                // dialog.
                DataManager.getInstance().setPrivacyPopupDialogAllowed();
            }
        }
    };

    private void getExtraInfo() {
        Intent intent = activity.getIntent();
        // With no launching intent, mIsExpress keeps its default of false and the normal AdSlot is
        // used.
        if (intent == null) {
            return;
        }
        mIsExpress = intent.getBooleanExtra("is_express", false);
    }

    /**
     * Latest loaded reward video; null until onRewardVideoAdLoad first fires, and replaced on
     * every later load.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Builds an AdSlot and requests a reward video; the result arrives asynchronously in the
     * listener. The express branch differs only by adding a 500 by 500 accepted view size.
     */
    private void loadAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = null;
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp，
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    //模板广告需要设置期望个性化模板广告的大小,单位dp,激励视频场景，只要设置的值大于0即可
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setExpressViewAcceptedSize(500, 500)
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(orientation)//期望视频的播放方向
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(orientation)//期望视频的播放方向
                    .build();
        }
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures are only logged, so mttRewardVideoAd keeps its previous value,
                // which is null if no load has succeeded.
                Log.e(TAG, "onError: " + code + ", " + message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "onRewardVideoCached");
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "onRewardVideoAdLoad");

                // The interaction listener is attached as soon as the ad is stored, so it is
                // already in place when showDialog plays the video.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        // Requests the next ad once this one finishes, so a later showDialog has a
                        // new ad ready instead of replaying the finished one.
                        loadAd(TTAdManagerHolder.VIDEO_ID, 1);

                    }

                    @Override
                    public void onVideoError() {

                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        //开启服务
                        if (DataManager.getInstance().isConfigShowFloatDialog()) {
                            DataManager.getInstance().saveConfigFloatDialog(false);
                            //如果结束的话就重刷一遍
                            updateDialog();
                            FloatDialogHelper.stopFloatService(activity);
                        } else {
                            // 判断是否有权限
                            if (FloatDialogHelper.hasPermission(activity)) {
                                //如果开启的话就要刷新一下
                                DataManager.getInstance().saveConfigFloatDialog(true);
                                updateDialog();
                                //开启权限
                                FloatDialogHelper.startFloatService(activity);
                            } else {
                                showFloatDialogPermissonDialog();
                            }
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                });
            }
        });
    }

    public void onButtonRightTextClicked() {
        // Passes no dismiss listener, so closing the help dialog triggers nothing else.
        popUpHelpDialog(null);
    }

    public void popUpHelpDialog(DialogInterface.OnDismissListener listener) {
        QMUIDialog helpDialog = new QMUIDialog.CustomDialogBuilder(getContext())
                .setLayout(R.layout.layout_help_dialog)
                .show();
        // listener may be null, as onButtonRightTextClicked passes; findViewById below only works
        // after show() has built the dialog's content.
        helpDialog.setOnDismissListener(listener);
        // Tapping lin_help inside the custom layout closes the dialog, which also fires any
        // dismiss listener set above.
        helpDialog.findViewById(R.id.lin_help).setOnClickListener((view) -> {
            helpDialog.dismiss();
        });
    }
}

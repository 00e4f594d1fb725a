/*
 * Hosts two switchable lists: the user's own recordings and the liked voices. Own recordings play
 * through a MediaPlayer that exists only between onStart and onStop. Liked voices go through
 * VoiceFileManager, which downloads the file if needed and then plays it with the configured
 * delay. Row views do not act directly; they post events on LiveEventBus keys (play, send, rename,
 * remove) that this activity observes under its lifecycle. After a rename or a removal it reloads
 * MyRecordAdapter from the store.
 */
package com.calroren.voice.ui;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.base.RecyclerViewUtil;
import com.calroren.voice.center.RbAudioCenter;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.calroren.voice.voicemanager.VoiceFileManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.xsky.voice.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class MyRecordActivity extends AppCompatActivity {

    /**
     * Own recordings are shown here and liked voices in likeRecyclerView. The radio group's
     * listener makes one of the two visible and hides the other.
     */
    private RecyclerView recyclerView;
    public MyRecordAdapter adapter;
    /**
     * Created in onStart, then released and nulled in onStop. While it is null, play events do
     * nothing.
     */
    public MediaPlayer mediaPlayer;

    private RecyclerView likeRecyclerView;

    private LikeVoiceListAdapter likeVoiceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);
        QMUIStatusBarHelper.translucent(this);

        recyclerView = findViewById(R.id.my_record_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyRecordAdapter();
        recyclerView.setAdapter(adapter);

        View backView = findViewById(R.id.back);
        backView.setOnClickListener(v -> finish());

        likeRecyclerView = findViewById(R.id.my_liked_list);
        likeRecyclerView.setLayoutManager(new LinearLayoutManager(MyRecordActivity.this));
        likeVoiceListAdapter = new LikeVoiceListAdapter();
        likeRecyclerView.setAdapter(likeVoiceListAdapter);

        // RecyclerViewUtil reports taps on the liked list by position. Each tap plays that row's
        // URL with resId 0.
        RecyclerViewUtil recyclerViewUtil = new RecyclerViewUtil(this, likeRecyclerView);
        recyclerViewUtil.setOnItemClickListener((position, view) -> {
            playVoice(0, likeVoiceListAdapter.getVoiceUrl(position),position);
        });

        RadioGroup radioGroup = findViewById(R.id.switcher);
        RadioButton myRecord = findViewById(R.id.my_record);
        RadioButton liked = findViewById(R.id.liked);
        // The checked button gets white text and the other gets the bar_bg colour. Only the
        // matching list stays visible.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.liked) {
                liked.setTextColor(Color.WHITE);
                myRecord.setTextColor(getResources().getColor(R.color.bar_bg));
                recyclerView.setVisibility(View.GONE);
                likeRecyclerView.setVisibility(View.VISIBLE);
            } else {
                myRecord.setTextColor(Color.WHITE);
                liked.setTextColor(getResources().getColor(R.color.bar_bg));
                likeRecyclerView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        //播放语音
        LiveEventBus.get("my_record_play_voice", String.class)
                .observe(MyRecordActivity.this, voicePath -> {
                    // Empty paths are ignored, so a recording with no local path keeps the
                    // highlight MyRecordAdapter set when its title was tapped.
                    if (!voicePath.isEmpty()) {
                        try {
                            if (mediaPlayer != null) {
                                // reset returns the player to its idle state, so a new source can
                                // be set even while another recording is playing. prepare then
                                // loads the file synchronously on the main thread.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(voicePath);
                                mediaPlayer.prepare();
                                mediaPlayer.setLooping(false);
                                mediaPlayer.start();
                                // On completion, MyRecordAdapter's highlight is cleared.
                                mediaPlayer.setOnCompletionListener(mp -> {
                                    adapter.setPlayingPosition(-1);
                                });
                            }
                        } catch (IOException e) {
                            // A file that can't be read clears the highlight and says so.
                            e.printStackTrace();
                            adapter.setPlayingPosition(-1);
                            Toast.makeText(this, "录音出现错误，无法读取录音文件", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Send events hand the recording's local path to RbAudioCenter, with this activity as the
        // context.
        LiveEventBus.get("my_record_play_to_wx", String.class)
                .observe(this, s -> {
                    if (!s.isEmpty()) {
                        RbAudioCenter.getInstance().playToWechat(MyRecordActivity.this, s);
                    }
                });
        LiveEventBus.get("my_record_play_to_qq", String.class)
                .observe(this, s -> {
                    if (!s.isEmpty()) {
                        RbAudioCenter.getInstance().playToQQ(MyRecordActivity.this, s);
                    }
                });

        LiveEventBus.get("my_record_edit_name", Long.class)
                .observe(this, id -> {
                    // The entity is read by the id carried in the event. On confirm, the dialog
                    // writes the trimmed title back with put and then reloads the list.
                    final MyRecordEntity entity = DataManager.getInstance().myRecordEntityBox.get(id);
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(MyRecordActivity.this);
                    builder.setTitle("修改")
                            .setPlaceholder("请输入录音标题")
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction("取消", (dialog, index) -> {
                                dialog.dismiss();
                            })
                            .addAction("确定", (dialog, index) -> {
                                String text = builder.getEditText().getText().toString().trim();
                                // A blank or all-space title keeps the dialog open and shows a
                                // toast.
                                if (text != null && !text.isEmpty()) {
                                        entity.name = text;
                                        DataManager.getInstance().myRecordEntityBox.put(entity);
                                        dialog.dismiss();
                                        adapter.reload();
                                } else {
                                    Toast.makeText(this, "请输入录音标题", Toast.LENGTH_LONG).show();
                                }
                            });
                    builder.show();
                });

        LiveEventBus.get("my_record_remove", Long.class)
                .observe(this, id -> {
                    Log.e("calroren", "my_record_remove22");
                    // The entity is looked up when the event arrives. It is deleted by its id only
                    // if the negative-styled action is chosen, and then the list reloads.
                    MyRecordEntity entity = DataManager.getInstance().myRecordEntityBox.get(id);

                    Log.e("calroren", "my_record_remove33");

                    new QMUIDialog.MessageDialogBuilder(MyRecordActivity.this)
                            .setTitle("修改")
                            .setMessage("确定要删除录音吗？")
                            .addAction("取消", (dialog, index) -> {
                                dialog.dismiss();
                            })
                            .addAction(0,"删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                DataManager.getInstance().myRecordEntityBox.remove(entity.id);
                                dialog.dismiss();
                                adapter.reload();
                            }).show();
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is created on each start, paired with the release in onStop.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled; only home finishes
        // the activity.
        return true;
    }

    /**
     * resId is passed to VoiceFileManager together with the URL. A null or empty URL shows a toast
     * and returns before any highlight is set.
     */
    public void playVoice(int resId, String remoteUrl, int position) {
        if (remoteUrl == null || remoteUrl.isEmpty()) {
            Toast.makeText(MyRecordActivity.this, "声音文件不存在或下载失败[0x1a]", Toast.LENGTH_LONG).show();
            return;
        }
        // The row is highlighted before the download starts, so it stays marked while the file
        // downloads and plays.
        likeVoiceListAdapter.setPlayingPosition(position);
        // subscribeOn runs the download on the io scheduler. The play request is chained through
        // flatMap on the main thread, and results arrive on the main thread. The delay comes from
        // DataManager's configured seconds.
        VoiceFileManager.getInstance().requestDownloadIfNeeded(resId, remoteUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(local -> VoiceFileManager.getInstance()
                        .requestPlayVoice(local, DataManager.getInstance().getConfigDelaySecond()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                        // The first emitted value ends the highlight, whatever its Boolean value.
                        likeVoiceListAdapter.setPlayingPosition(-1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure clears the highlight and shows no message.
                        likeVoiceListAdapter.setPlayingPosition(-1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}

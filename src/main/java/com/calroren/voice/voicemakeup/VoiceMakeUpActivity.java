/*
 * Makes pitched copies of a WAV recording by rewriting only its header. A gear's factor scales the
 * sample rate and byte rate, and the copy is written next to the source and played at once through
 * one MediaPlayer. The activity remembers the path and factor of the last copy. Saving stores them
 * as a new recording named by the current time, with the length divided by that factor, then opens
 * the recordings list and finishes. If no gear was tapped, saving keeps the source with factor 1.
 */
package com.calroren.voice.voicemakeup;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.calroren.voice.ui.MyRecordActivity;
import com.xsky.voice.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Changes a recording (extras "filePath", a WAV file, and "soundLength" in ms): each gear plays
 * the recording at its rate factor, which changes pitch and speed together, and saving keeps the
 * last one made in "my recordings".
 */
public class VoiceMakeUpActivity extends AppCompatActivity {

    /**
     * Parallel arrays: gear i is named GEAR_NAMES[i] and uses GEAR_FACTORS[i]. They must keep the
     * same length, because the item count comes from the names alone.
     */
    private static final String[] GEAR_NAMES = {"原声", "萝莉", "小黄人", "大叔", "怪兽"};
    /**
     * A factor above 1 raises the sample rate, so playback is faster and higher. Below 1 it is
     * slower and lower.
     */
    private static final float[] GEAR_FACTORS = {1.0f, 1.3f, 1.8f, 0.8f, 0.6f};

    private String filePath;
    private long soundLength;
    private String madePath;
    /**
     * Factor of madePath relative to the source; save divides the source length by it.
     */
    private float madeFactor = 1f;
    /**
     * -1 means no gear has been chosen yet, so no card is highlighted.
     */
    private int selectedGear = -1;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_make_up);
        filePath = getIntent().getStringExtra("filePath");
        soundLength = getIntent().getLongExtra("soundLength", 0);
        // Until a gear is tapped, saving keeps the unchanged source file.
        madePath = filePath;
        mediaPlayer = new MediaPlayer();

        RecyclerView gears = findViewById(R.id.voice_make_up_gears);
        gears.setLayoutManager(new GridLayoutManager(this, 3));
        gears.setAdapter(new RecyclerView.Adapter<VoiceMakeUpGearCardItem>() {
            @NonNull
            @Override
            public VoiceMakeUpGearCardItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VoiceMakeUpGearCardItem(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_voice_make_up_gear_card, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull VoiceMakeUpGearCardItem holder, int position) {
                holder.textView.setText(GEAR_NAMES[position]);
                holder.button.setSelected(position == selectedGear);
                holder.button.setOnClickListener(v -> {
                    // Rebinds the card selected before and then the new one, so only one card
                    // shows as selected.
                    notifyItemChanged(selectedGear);
                    selectedGear = position;
                    notifyItemChanged(position);
                    // Tapping the same gear again rewrites the same copy and plays it again.
                    makeUp(GEAR_FACTORS[position]);
                });
            }

            @Override
            public int getItemCount() {
                return GEAR_NAMES.length;
            }
        });

        findViewById(R.id.voice_make_up_save).setOnClickListener(v -> save());
    }

    /** Writes the recording as a new WAV whose sample rate is scaled by factor, and plays it. */
    private void makeUp(float factor) {
        File original = new File(filePath);
        // The name carries the factor, so each gear overwrites only its own copy. For example,
        // voice.wav at 1.3 becomes voice_x1.3.wav.
        File made = new File(original.getParent(),
                original.getName().replaceFirst("\\.wav$", "") + "_x" + factor + ".wav");
        try {
            // Reads the whole file into memory; the int cast limits this to files under 2 GB.
            byte[] wav = new byte[(int) original.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(original))) {
                in.readFully(wav);
            }
            // The canonical header: the sample rate at 24, the byte rate at 28, the bytes a frame at 32.
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            // Example: a 16000 Hz mono 16-bit file at factor 1.3 gets 20800 Hz. Its frame size at
            // offset 32 is 2, so the byte rate becomes 41600. The samples are left as they are, so
            // a player simply reads them faster.
            int sampleRate = Math.round(header.getInt(24) * factor);
            header.putInt(24, sampleRate).putInt(28, sampleRate * header.getShort(32));
            try (FileOutputStream out = new FileOutputStream(made)) {
                out.write(wav);
            }
            // These are set only after the copy is written, so a failed read or write leaves the
            // previous copy and factor for saving.
            madePath = made.getAbsolutePath();
            madeFactor = factor;
            // reset stops any current playback and returns the player to the idle state that
            // setDataSource needs.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(madePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // Any read, write or playback error is shown with its message in a long toast.
            Toast.makeText(this, "变声失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void save() {
        MyRecordEntity entity = new MyRecordEntity();
        entity.name = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        entity.localPath = madePath;
        // Speeding up shortens the length: 10000 ms at factor 1.3 is saved as 7692 ms, because the
        // cast truncates.
        entity.soundLength = (long) (soundLength / madeFactor);
        // ObjectBox assigns the id on put, since a new entity's id is 0.
        DataManager.getInstance().myRecordEntityBox.put(entity);
        startActivity(new Intent(this, MyRecordActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources; it is not used after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}

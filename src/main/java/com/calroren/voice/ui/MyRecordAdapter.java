/*
 * Lists the user's recordings from myRecordEntityBox and tracks two separate indices: the row
 * whose operation bar is expanded and the row that is playing. Tapping a title posts that row's
 * local path on my_record_play_voice for the activity to play, then marks the row as playing.
 * reload re-reads the store after edits.
 */
package com.calroren.voice.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xsky.voice.R;

import java.util.List;

public class MyRecordAdapter extends RecyclerView.Adapter<MyRecordItemView> {

    private List<MyRecordEntity> itemList = null;
    public int expandPosition = -1;
    private int playingPosition = -1;

    public MyRecordAdapter() {
        itemList = DataManager.getInstance().myRecordEntityBox.getAll();
    }

    /**
     * Refreshes both the new row and the previous one so that only one row shows as playing. -1
     * clears the highlight.
     */
    public void setPlayingPosition(int position) {
        int last = this.playingPosition;
        this.playingPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(last);
    }

    @NonNull
    @Override
    public MyRecordItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyRecordItemView myRecordItemView = new MyRecordItemView(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.layout_my_record_list_item, parent,false));
        // The more button toggles expansion. Tapping another row moves the expansion there and
        // rebinds both rows. Tapping the expanded row again sets -1 so it collapses: with last at
        // 3, tapping 3 rebinds row 3 and leaves nothing expanded.
        myRecordItemView.setOnMyRecordItemListener(position -> {
            int last = expandPosition;
            expandPosition = position;
            if (position == last)
                expandPosition = -1;
            notifyItemChanged(last);
            notifyItemChanged(expandPosition);
        });
        return myRecordItemView;
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecordItemView holder, final int position) {
        MyRecordEntity myRecordEntity = itemList.get(position);
        holder.updateEntity(position, myRecordEntity);
        holder.expandBar(position == expandPosition);
        // select runs after expandBar and sets the same four views, so on a row that is expanded
        // but not playing those views end up unselected.
        holder.select(position == playingPosition);
        // This replaces the title listener that MyRecordItemView set in its constructor, so title
        // taps reach the adapter. The position used is the one captured at this bind.
        holder.textViewTitle.setOnClickListener(v -> {
            LiveEventBus.get("my_record_play_voice").post(myRecordEntity.localPath);
            setPlayingPosition(position);
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public MyRecordEntity getEntity(int i) {
        return itemList.get(i);
    }

    /**
     * Replaces the list and redraws every row. expandPosition and playingPosition keep their index
     * values, which may now point at different recordings.
     */
    public void reload() {
        itemList = DataManager.getInstance().myRecordEntityBox.getAll();
        notifyDataSetChanged();
    }
}

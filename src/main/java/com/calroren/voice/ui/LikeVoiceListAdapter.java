/*
 * Lists the liked voices, loaded once from voiceLikeEntityBox, numbering each row from 01 and
 * highlighting the row whose voice is playing. The activity calls getVoiceUrl to turn a tapped row
 * into a URL and setPlayingPosition to move the highlight. The list is read only in the
 * constructor, so later changes to the store do not appear here.
 */
package com.calroren.voice.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.DataManager;
import com.calroren.voice.data.MyRecordEntity;
import com.calroren.voice.data.VoiceLikeEntity;
import com.calroren.voice.util.UtilHelper;
import com.xsky.voice.R;

import java.util.List;

public class LikeVoiceListAdapter extends RecyclerView.Adapter<LikeVoiceListAdapter.MyLikeItemView> {

    /**
     * Index of the row whose voice is playing. -1 means nothing is playing, and no row matches it.
     */
    private int playingPosition = -1;

    private List<VoiceLikeEntity> itemList = null;

    public LikeVoiceListAdapter() {
        itemList = DataManager.getInstance().voiceLikeEntityBox.getAll();
    }

    @NonNull
    @Override
    public MyLikeItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyLikeItemView(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_my_like_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyLikeItemView holder, final int position) {
        holder.updateEntity(position, itemList.get(position));
        holder.select(playingPosition == position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class MyLikeItemView extends RecyclerView.ViewHolder {

        public MyRecordEntity VoiceEntity;
        public TextView textViewSerial;
        public TextView textViewTitle;
        private VoiceLikeEntity entity;
        private int serialNumber = 0;
        public MyLikeItemView(@NonNull View itemView) {
            super(itemView);
            textViewSerial = itemView.findViewById(R.id.my_record_item_serial);
            textViewTitle = itemView.findViewById(R.id.my_record_item_title);
        }

        /**
         * The serial is one-based and padded to two digits below 10: position 0 shows 01, position
         * 8 shows 09, position 9 shows 10 and position 99 shows 100.
         */
        public void updateEntity(int position, VoiceLikeEntity entity) {
            serialNumber = position+1;
            this.entity = entity;
            if (this.serialNumber < 10) {
                textViewSerial.setText(String.format("0%d", this.serialNumber));
            } else {
                textViewSerial.setText(String.valueOf(this.serialNumber));
            }
            textViewTitle.setText(entity.title);
        }

        public void select(boolean b) {
            textViewTitle.setSelected(b);
            textViewSerial.setSelected(b);
        }
    }

    /**
     * Builds the playable URL from the stored remoteUrl through UtilHelper.makeUrl.
     */
    public String getVoiceUrl(int position) {
        return UtilHelper.makeUrl(itemList.get(position).remoteUrl);
    }

    /**
     * Both the new row and the previous row are refreshed, so the old highlight is cleared and the
     * new one drawn. For example, moving from 2 to 5 rebinds rows 5 and 2, and passing -1 when
     * playback ends clears the last row.
     */
    public void setPlayingPosition(int position) {
        int last = this.playingPosition;
        this.playingPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(last);
    }
}

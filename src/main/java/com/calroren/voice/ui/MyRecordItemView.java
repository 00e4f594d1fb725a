/*
 * Holds the views of one recording row and turns its button taps into actions. A more tap goes to
 * the listener set by the adapter, together with the current adapter position. Send, edit and
 * remove taps post the bound entity's local path or id on the LiveEventBus keys that
 * MyRecordActivity observes. Those taps read the entity stored by updateEntity, so updateEntity
 * has to run first. expandBar and select only change view states.
 */
package com.calroren.voice.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.voice.data.MyRecordEntity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xsky.voice.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyRecordItemView extends RecyclerView.ViewHolder {

    public MyRecordEntity entity;
    public RelativeLayout layoutOpBar;
    public TextView textViewSerial;
    public TextView textViewTitle;
    public ImageButton buttonMore;
    public ImageButton buttonWx;
    public ImageButton buttonQq;
    public ImageButton buttonEdit;
    public ImageButton buttonRemove;

    private int serialNumber = 0;

    /**
     * Callback used only by the more button; every other button goes through the event bus.
     */
    public interface OnMyRecordItemListener {
        void onMoreButtonClicked(int position);
    }

    public OnMyRecordItemListener onMyRecordItemListener;

    private final TextView textViewLength;

    public MyRecordItemView(@NonNull View itemView) {
        super(itemView);
        layoutOpBar = itemView.findViewById(R.id.my_record_item_op_bar);
        textViewSerial = itemView.findViewById(R.id.my_record_item_serial);
        textViewTitle = itemView.findViewById(R.id.my_record_item_title);
        buttonMore = itemView.findViewById(R.id.my_record_item_btn_op);
        buttonWx = itemView.findViewById(R.id.my_record_item_btn_wx);
        buttonQq = itemView.findViewById(R.id.my_record_item_btn_qq);
        buttonEdit = itemView.findViewById(R.id.my_record_item_edit);
        buttonRemove = itemView.findViewById(R.id.my_record_item_remove);
        // onClickListener has no branch for the title, so a title tap does nothing until
        // MyRecordAdapter sets its own listener.
        textViewTitle.setOnClickListener(onClickListener);
        buttonMore.setOnClickListener(onClickListener);
        buttonWx.setOnClickListener(onClickListener);
        buttonQq.setOnClickListener(onClickListener);
        buttonEdit.setOnClickListener(onClickListener);
        buttonRemove.setOnClickListener(onClickListener);
        textViewLength = itemView.findViewById(R.id.my_record_item_length);
    }

    /**
     * Dispatches by comparing the clicked view with each stored button reference.
     */
    private final View.OnClickListener onClickListener = v -> {
        //buttonMore, buttonWx, buttonQq, buttonEdit, buttonRemove
        if (v == buttonMore) {
            if (onMyRecordItemListener != null) {
                // getAdapterPosition gives the row's current place in the adapter, not the
                // position it had at the last bind.
                onMyRecordItemListener.onMoreButtonClicked(getAdapterPosition());
            }
        } else if (v == buttonWx) {
            LiveEventBus.get("my_record_play_to_wx").post(entity.localPath);
        } else if (v == buttonQq) {
            LiveEventBus.get("my_record_play_to_qq").post(entity.localPath);
        } else if (v == buttonEdit) {
            LiveEventBus.get("my_record_edit_name").post(entity.id);
        } else if (v == buttonRemove) {
            LiveEventBus.get("my_record_remove").post(entity.id);
        }
    };

    public void setOnMyRecordItemListener(OnMyRecordItemListener l) {
        this.onMyRecordItemListener = l;
    }

    /**
     * The serial is one-based and zero-padded below 10: position 4 shows 05 and position 11 shows
     * 12.
     */
    public void updateEntity(int position, MyRecordEntity entity) {
        serialNumber = position + 1;
        this.entity = entity;
        if (serialNumber < 10) {
            textViewSerial.setText(String.format("0%d", serialNumber));
        } else {
            textViewSerial.setText(String.valueOf(serialNumber));
        }
        textViewTitle.setText(entity.name);

        // soundLength is treated as milliseconds by new Date. Pinning the formatter to GMT keeps
        // the device's offset out of the result, so 83000 shows 00:01:23. Lengths of 24 hours or
        // more wrap back to 00.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String content = formatter.format(new Date(entity.soundLength));
        textViewLength.setText(content);
    }

    /**
     * Besides showing or hiding the operation bar, this sets the same four views that select sets,
     * so whichever of the two calls runs last decides their state.
     */
    public void expandBar(boolean b) {
        layoutOpBar.setVisibility(b ? View.VISIBLE : View.GONE);
        textViewLength.setSelected(b);
        textViewTitle.setSelected(b);
        buttonMore.setSelected(b);
        textViewSerial.setSelected(b);
    }

    public void select(boolean b) {
        textViewLength.setSelected(b);
        textViewTitle.setSelected(b);
        buttonMore.setSelected(b);
        textViewSerial.setSelected(b);
    }
}

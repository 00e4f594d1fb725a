package com.calroren.voice.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A row of DelayListAdapter; the adapter finds its views itself. */
public class DelayListItem extends RecyclerView.ViewHolder {

    public DelayListItem(@NonNull View itemView) {
        super(itemView);
    }
}

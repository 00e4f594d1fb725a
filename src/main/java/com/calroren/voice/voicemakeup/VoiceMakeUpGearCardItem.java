/*
 * Caches one list card's image button and text label, found once when the holder is built, so a
 * RecyclerView can rebind recycled rows without repeated view lookups.
 */
package com.calroren.voice.voicemakeup;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xsky.voice.R;

public class VoiceMakeUpGearCardItem extends RecyclerView.ViewHolder {
    public ImageButton button;
    public TextView textView;

    public VoiceMakeUpGearCardItem(View itemView) {
        super(itemView);
        // Both fields stay null if the inflated card layout lacks these ids.
        button = itemView.findViewById(R.id.voice_card_button);
        textView = itemView.findViewById(R.id.voice_card_textview);
    }
}

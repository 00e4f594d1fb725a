/*
 * Shows a fixed list of four delay choices, built in the constructor, and marks one row by putting
 * its icon button into the selected state. The marked index comes from the constructor or from
 * setSelect.
 */
package com.calroren.voice.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xsky.voice.R;

import java.util.ArrayList;

public class DelayListAdapter extends RecyclerView.Adapter<DelayListItem> {

    public ArrayList<String> arrayList = new ArrayList<>();

    /**
     * Index of the marked row. A value of -1, or any value outside 0..3, leaves every icon
     * unselected.
     */
    private int selectedPosition = -1;

    /**
     * The labels are added in display order, so index 0 is the no-delay choice and indices 1 to 3
     * stand for 1 to 3 seconds.
     */
    public DelayListAdapter(int p) {
        arrayList.add("不设置延迟");
        arrayList.add("1秒");
        arrayList.add("2秒");
        arrayList.add("3秒");
        selectedPosition = p;
    }

    @NonNull
    @Override
    public DelayListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DelayListItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_delay_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DelayListItem holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.delay_item_text);
        textView.setText(arrayList.get(position));

        ImageButton imageButton = holder.itemView.findViewById(R.id.delay_item_icon);
        if (selectedPosition == position) {
            imageButton.setSelected(true);
        } else {
            imageButton.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Only stores the index and notifies nothing, so rows already on screen keep their old state
     * until the caller asks for a rebind.
     */
    public void setSelect(int p) {
        selectedPosition = p;
    }
}

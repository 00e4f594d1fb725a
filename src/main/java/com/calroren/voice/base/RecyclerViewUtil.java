/*
 * Turns taps on RecyclerView rows into position callbacks. Each child view gets a click handler
 * when it is attached to the window and loses it when detached. A click looks up the view's
 * adapter position and passes it to the one listener that was set.
 */
package com.calroren.voice.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Reports a tap on a row of a RecyclerView with the row's adapter position and view. */
public class RecyclerViewUtil {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public RecyclerViewUtil(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(RecyclerViewUtil.this::onRowClicked);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Clearing the handler on detach stops rows that were removed or recycled off
                // screen from reporting taps.
                view.setOnClickListener(null);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void onRowClicked(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // NO_POSITION comes back when the row was removed, or the data changed and no layout has
        // run since. Such taps are dropped, as are taps made before a listener is set.
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(position, view);
        }
    }
}

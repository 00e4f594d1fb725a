/*
 * Checks the delay adapter without any RecyclerView by creating and binding holders by hand. It
 * expects four rows, from no delay to three seconds. The row index given to the constructor starts
 * selected, and setSelect moves the selection.
 */
package com.calroren.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.xsky.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelayListAdapterTest {

    private final DelayListAdapter adapter = new DelayListAdapter(1);
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Makes a fresh holder for each call, so each check sees exactly what one bind sets.
     */
    private DelayListItem bound(int position) {
        DelayListItem item = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(item, position);
        return item;
    }

    private boolean selected(int position) {
        return bound(position).itemView.findViewById(R.id.delay_item_icon).isSelected();
    }

    @Test
    public void fourDelaysWithOneSelectedThatMoves() {
        assertEquals(4, adapter.getItemCount());
        String[] texts = {"不设置延迟", "1秒", "2秒", "3秒"};
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], ((TextView) bound(i).itemView.findViewById(R.id.delay_item_text)).getText().toString());
        }
        assertTrue(selected(1));
        assertFalse(selected(0));
        adapter.setSelect(3);
        // With no RecyclerView attached nothing redraws; the binds that follow read the new
        // selection.
        adapter.notifyDataSetChanged();
        assertFalse(selected(1));
        assertTrue(selected(3));
    }
}

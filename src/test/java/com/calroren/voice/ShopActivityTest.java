/*
 * Checks the shop page as built from the product list the user center returns here. The list has
 * three products: the first has its original price struck through and no description, and the
 * second has a description and no original price. A tap moves the selection. Buying shows the
 * unpaid toast and leaves the user center without data.
 */
package com.calroren.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pinode.serveradapter.UserCenter;

import com.xsky.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private RecyclerView list;

    /**
     * Only rows that have been laid out have a view holder, and the test relies on all three being
     * on screen.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return row(position).findViewById(id);
    }

    private int cover(int position) {
        return row(position).findViewById(R.id.select_cover).getVisibility();
    }

    @Test
    public void listsTheProductsMovesTheSelectionAndBuyingStaysUnpaid() {
        ShopActivity activity = Robolectric.setupActivity(ShopActivity.class);
        // Runs the main-thread work that was posted, so the list lays out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.product_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("月度会员", text(0, R.id.product_name).getText().toString());
        assertEquals("12.50", text(0, R.id.price).getText().toString());
        assertEquals("原价¥18.00", text(0, R.id.price_ori).getText().toString());
        // Uses the second row's plain price flags as the base, so the strike-through flag is the
        // only expected difference.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | text(1, R.id.price).getPaintFlags(), text(0, R.id.price_ori).getPaintFlags());
        assertEquals(View.GONE, text(0, R.id.des).getVisibility());
        assertEquals("98.00", text(1, R.id.price).getText().toString());
        assertEquals(View.GONE, text(1, R.id.price_ori).getVisibility());
        assertEquals(View.VISIBLE, text(1, R.id.des).getVisibility());
        assertTrue(text(1, R.id.des).getText().length() > 0);
        // The select cover marks the selected row, and the first row starts selected.
        assertEquals(View.VISIBLE, cover(0));
        assertEquals(View.GONE, cover(2));

        row(2).performClick();
        // The rebind after the tap is posted, so the looper must run before the covers are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cover(0));
        assertEquals(View.VISIBLE, cover(2));

        activity.findViewById(R.id.buy).performClick();
        assertEquals("支付未完成，没有开通会员", ShadowToast.getTextOfLatestToast());
        // After a failed payment the user center still has no data.
        assertNull(UserCenter.getInstance(activity).getData());
    }
}

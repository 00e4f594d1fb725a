/*
 * Shows products with their price, plus either a struck-through original price for discounted
 * items or a description for the rest. One row stays selected. A row tap moves the selection and
 * refreshes the old and new rows, and getSelected returns the product at that index.
 */
package com.calroren.voice.ui;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pinode.serveradapter.model.ProductData;

import com.xsky.voice.R;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyHolder> {

    private final List<ProductData> productDataList;

    /**
     * Starts at 0, so the first product is highlighted and returned by getSelected before any tap.
     * getSelected therefore needs a non-empty list.
     */
    private int selected = 0;

    public ProductListAdapter(List<ProductData> productList) {
        productDataList = productList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        ProductData productData = productDataList.get(position);
        holder.productName.setText(productData.getName());
        if (productData.isDiscount()) {
            // Prices are cast to float and printed with two decimals, so 9.9 shows 9.90.
            holder.nowPrice.setText(String.format("%.2f", (float) productData.getDiscountPrice()));
            // Strike-through is added to the paint flags the text already has.
            holder.oriPrice.setPaintFlags(holder.oriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The strike-through flag stays on a recycled holder, so the other branch hides this
            // view rather than clearing the flag.
            holder.oriPrice.setText("原价¥" + String.format("%.2f", (float) productData.getPrice()));
            holder.oriPrice.setVisibility(View.VISIBLE);
            holder.des.setVisibility(View.GONE);
        } else {
            holder.nowPrice.setText(String.format("%.2f", (float) productData.getPrice()));
            holder.des.setText(productData.getDes());
            holder.oriPrice.setVisibility(View.GONE);
            holder.des.setVisibility(View.VISIBLE);
        }

        holder.setSelected(selected == position);

        // The old and new rows both rebind with the updated index, so the highlight moves.
        // position is the value captured at this bind.
        holder.itemView.setOnClickListener(v -> {
            notifyItemChanged(selected);
            selected = position;
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return productDataList.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        private final View cover;
        public TextView productName;
        public TextView nowPrice;
        public TextView oriPrice;
        public TextView des;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.select_cover);
            // The cover stays hidden until setSelected shows it.
            cover.setVisibility(View.GONE);
            productName = itemView.findViewById(R.id.product_name);
            nowPrice = itemView.findViewById(R.id.price);
            oriPrice = itemView.findViewById(R.id.price_ori);
            des = itemView.findViewById(R.id.des);
        }

        /**
         * Switches the background and the cover overlay together, so a row's border and overlay
         * always match.
         */
        protected void setSelected(boolean b) {
            if (b) {
                itemView.setBackgroundResource(R.drawable.product_item_selected_bg);
                cover.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundResource(R.drawable.product_item_bg);
                cover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the product at the current index, which is 0 until the first tap.
     */
    public ProductData getSelected() {
        return productDataList.get(selected);
    }
}

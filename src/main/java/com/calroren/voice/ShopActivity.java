/*
 * Shows the products from the user center in a vertical list. The buy button asks the user center
 * to pay for whatever the adapter reports as selected. When pay returns false, a long toast says
 * the payment did not finish and no membership was opened.
 */
package com.calroren.voice;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pinode.serveradapter.UserCenter;

import com.calroren.voice.ui.ProductListAdapter;
import com.xsky.voice.R;

/** Lists the VIP products; buying pays for the selected one. */
public class ShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // This one user center object both supplies the list and takes the payment.
        UserCenter userCenter = UserCenter.getInstance(this);
        ProductListAdapter adapter = new ProductListAdapter(userCenter.getProductList());
        RecyclerView productList = findViewById(R.id.product_list);
        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setAdapter(adapter);
        findViewById(R.id.buy).setOnClickListener(v -> {
            // The selection is read at click time, so it is the row chosen last. A true result
            // shows nothing here.
            if (!userCenter.pay(adapter.getSelected())) {
                Toast.makeText(this, "支付未完成，没有开通会员", Toast.LENGTH_LONG).show();
            }
        });
    }
}

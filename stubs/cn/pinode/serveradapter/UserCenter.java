/*
 * Stand-in for the client of the sign-in and billing server (no registry serves it). Nobody is
 * signed in, so getData() is null and nobody is VIP; updateUserInfo() changes nothing; every
 * payment answers unpaid. It holds the shop's product catalogue as plain data.
 */
package cn.pinode.serveradapter;

import android.content.Context;

import cn.pinode.serveradapter.model.LoginData;
import cn.pinode.serveradapter.model.ProductData;

import java.util.Arrays;
import java.util.List;

public class UserCenter {

    private static UserCenter instance;

    private LoginData data;

    private final List<ProductData> products = Arrays.asList(
            new ProductData("月度会员", 18, 12.5, "30天内使用全部变声和悬浮窗，无广告"),
            new ProductData("年度会员", 98, 0, "一年内使用全部变声和悬浮窗，无广告"),
            new ProductData("永久会员", 168, 0, "永久使用全部变声和悬浮窗，无广告"));

    public static synchronized UserCenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenter();
        }
        return instance;
    }

    /** The signed-in user's data; null while nobody is signed in. */
    public LoginData getData() {
        return data;
    }

    /** Asks the server for fresh user data: the stand-in has none, so nothing changes. */
    public void updateUserInfo() {
    }

    public List<ProductData> getProductList() {
        return products;
    }

    /** Pays for a product; the stand-in has no payment service and answers unpaid. */
    public boolean pay(ProductData product) {
        return false;
    }
}

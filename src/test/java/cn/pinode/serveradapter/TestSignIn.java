package cn.pinode.serveradapter;

import cn.pinode.serveradapter.model.LoginData;

import java.lang.reflect.Field;

/** Test code alone signs a VIP in (or everybody out): the stand-in itself never does. */
public class TestSignIn {

    public static void vip(boolean signedIn) throws ReflectiveOperationException {
        LoginData data = null;
        if (signedIn) {
            data = new LoginData();
            Field vip = LoginData.class.getDeclaredField("vip");
            vip.setAccessible(true);
            vip.set(data, true);
        }
        Field field = UserCenter.class.getDeclaredField("data");
        field.setAccessible(true);
        field.set(UserCenter.getInstance(null), data);
    }
}

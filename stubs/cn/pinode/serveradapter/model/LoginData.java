/* Stand-in for the sign-in server's user data (see UserCenter): only the VIP flag is read. */
package cn.pinode.serveradapter.model;

public class LoginData {

    private boolean vip;

    public boolean isVip() {
        return vip;
    }
}

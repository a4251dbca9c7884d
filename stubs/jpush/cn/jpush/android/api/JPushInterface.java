// Stand-in for JPush (a remote push service no registry serves): this device never registers, so it has no id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}

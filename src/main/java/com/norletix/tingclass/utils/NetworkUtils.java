/*
 * Reports whether mobile data or Wi-Fi is connected or connecting, as one of three int codes.
 * Mobile is checked first, so a device on both reports NETWORK_3G.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtils {

    public static int NETWORK_UNVILIABLE = 0;
    public static int NETWORK_WIFI = 1;
    public static int NETWORK_3G = 2;

    public static boolean isNetworkExists(Context context) {
        int Network_Type = getNetworkType(context);
        // Any code other than NETWORK_UNVILIABLE counts as available.
        if(Network_Type == NETWORK_UNVILIABLE){
            return false;
        }else{
            return true;
        }
    }
    
    public static int getNetworkType(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 设备可能没有某种网络（如仅有WiFi的平板），此时 getNetworkInfo 返回 null
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing interface gives a null state, which matches neither branch.
        State mobile = mobileInfo == null ? null : mobileInfo.getState();
        State wifi = wifiInfo == null ? null : wifiInfo.getState();
        
        int Network_Type;
        if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
            Network_Type = NETWORK_3G;
        } else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            Network_Type = NETWORK_WIFI;
        } else {
            Network_Type = NETWORK_UNVILIABLE;
        }

        return Network_Type;
    }
}

/*
 * Holds one process-wide IWXAPI, created and registered lazily under a lock, plus a static app key
 * that share code reads through getAppKey. getIWXAPI returns null until getInstance has run once.
 */
package com.baidu.sharesdk.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAPIWrapper {
    private static final Object syncObject = new Object();
    private static IWXAPI singleton = null;
    private static String appKey = null;

    static String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    static IWXAPI getIWXAPI() {
        return singleton;
    }

    /**
     * The first successful call fixes the appId. Later calls with another appId still get the
     * instance that was registered with the first one.
     */
    public static IWXAPI getInstance(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException(
                    "the argument context can not be null!");
        }
        synchronized (syncObject) {
            if (singleton == null) {
                singleton = WXAPIFactory.createWXAPI(context, appId, true);
                singleton.registerApp(appId);
            }
        }
        return singleton;
    }

    public static void setAppKey(String key) {
        WXAPIWrapper.appKey = key;
    }
}

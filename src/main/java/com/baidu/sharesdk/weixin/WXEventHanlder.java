/*
 * Receives WX responses and, when a send succeeds, reports the share to a statistics endpoint on a
 * background thread. onResp filters on errCode and calls onComplete, which builds the query from
 * the appKey, url and context given to the constructor.
 */
package com.baidu.sharesdk.weixin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.sharesdk.Utility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEventHanlder implements IWXAPIEventHandler {
    private String appKey;
    private Context context;
    private String url;
    
    public WXEventHanlder(Context aContext, String appKey, String url) {
        this.appKey = appKey;
        this.context = aContext;
        this.url = url;
    }
    
    public void onComplete() {
        
        // appKey and url are read before any null check, so both must be non-null. Empty values, a
        // null context or no network connection skip the report silently.
        if(appKey.length() == 0 
           || url.length() == 0 
           || context == null 
           || (!Utility.isNetworkConnected(context))) {
            return;
        }
        
        final Bundle params = new Bundle();
        params.putString("client_id", appKey);
        params.putString("client_type", "android");
        params.putString("media_type", "weixin");
        params.putString("url", url);
        
        // The request runs off the calling thread, and failures are only logged, because no caller
        // waits for the report's result.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share/statistics", "GET" , params);
                } catch (Exception e) {
                    Log.e("WX_SHARE", String.valueOf(e.getMessage()));
                }
            }
        }).start();
        
        
    }
    
    @Override
    public void onReq(BaseReq req) {
        
    }
    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXCallBack", "call back" + resp.errCode + resp.errStr);
        // Any errCode other than ERR_OK ends here without a statistics report.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Log.e("WX_SHARE", "send to wx msg failed!");
            return;
        }
        onComplete();
    }
}

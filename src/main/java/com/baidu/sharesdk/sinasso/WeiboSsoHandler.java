/*
 * Runs a single sign-on handshake with another installed app through a bound remote service and an
 * activity result. getAuthToken stores the listener and binds the service. When the binding
 * connects, the connection reads a package and activity name from the service, checks that app's
 * signing certificate against the stored one, starts the activity for a result, and unbinds. The
 * hosting activity must forward its onActivityResult to authorizeCallBack, which turns the
 * returned extras into listener callbacks. Every step shares mSSOListener, conn and the two names,
 * so getAuthToken has to run before any callback can fire.
 */
package com.baidu.sharesdk.sinasso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import com.sina.sso.RemoteSSO;

public class WeiboSsoHandler {
    // 新浪微博应用签名
    private static final String SinaWeiboSignature = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";

    private static final String SinaWeiboPackageName = "com.sina.weibo";
    private static final String SinaWeiboRemoteServiceName = "com.sina.weibo.remotessoservice";

    /**
     * Extra keys and values read from the returned intent, followed by the codes this class passes
     * to listener.onException.
     */
    private static final String KeyErrorType = "error_type";
    private static final String KeyError = "error";
    private static final String KeyAccessDenite = "access_denied";
    private static final String KeyAccessDenitdException = "OAuthAccessDeniedException";
    private static final String ValueSSOConnectionBroken = "SSOConnectionDisconnected";
    private static final String ValueSSOConnectionNotEstablished = "SSOConnectionNotEstablished";
    private static final String ValueSSOBindServiceFailed = "SSOBindServiceFailed";

    /**
     * Created once in the constructor and reused for every bind and unbind, so unbindService
     * always matches the earlier bindService.
     */
    private ServiceConnection conn;
    /**
     * Filled in by onServiceConnected and read by startSingleSignOn to target the sign-on activity
     * explicitly.
     */
    private String ssoPackageName;
    private String ssoActivityName;

    private Activity mAuthActivity;
    private String mAppkey;

    private WeiboSsoListener mSSOListener;

    /**
     * Request code for startActivityForResult; authorizeCallBack ignores any result that carries a
     * different code.
     */
    private final int AuthActivityCode = 32973;
    private final String SinaWeiboRedirectUrl = "http://openapi.baidu.com/social/oauth/2.0/receiver";

    public WeiboSsoHandler (Activity activity, String appkey) {
        this.conn = null;
        this.ssoPackageName = null;
        this.ssoActivityName = null;
        this.mAuthActivity = null;
        this.mSSOListener = null;

        this.mAuthActivity = activity;
        this.mAppkey = appkey;
        this.conn = new SinaWeiboSSOConnection();
    }

    class SinaWeiboSSOConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            RemoteSSO appService = RemoteSSO.Stub.asInterface(service);
            try {
                // Both names must be set before startSingleSignOn runs, because it builds its
                // intent from them.
                ssoPackageName = appService.getPackageName();
                ssoActivityName = appService.getActivityName();
                // startSingleSignOn unbinds on both its success and failure paths, so no unbind is
                // needed here.
                if(!startSingleSignOn()) {
                    mSSOListener.onException(ValueSSOConnectionNotEstablished);
                }
            }catch (RemoteException e) {
                // A failed remote call never reaches startSingleSignOn, so the service is unbound
                // here instead.
                mAuthActivity.getApplication().unbindService(conn);
                mSSOListener.onException(ValueSSOConnectionNotEstablished);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mSSOListener.onException(ValueSSOConnectionBroken);
        }
    }

    /**
     * 尝试绑定新浪微博SSO服务
     * @param packageName 新浪微博包名
     * @return 如果有SSO服务返回true，否则返回false
     */
    private boolean bindRemoteSSOService(String packageName) {
        // Tries up to two binds and returns at the first success. For a non-blank name such as
        // "com.example", it binds explicitly to that package and then falls back to the action
        // alone. For a null or blank name, it binds to SinaWeiboPackageName and then falls back to
        // the action alone.
        Context ctx = mAuthActivity.getApplicationContext();
        Intent intent = null;
        if (packageName != null && !packageName.trim().equals("")) {
            intent = new Intent(SinaWeiboRemoteServiceName);
            intent.setPackage(packageName);
            if (ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            // 一些预览版本微博找不到指定service，使用隐式方法寻找
            intent = new Intent(SinaWeiboRemoteServiceName);
        } else {
            intent = new Intent(SinaWeiboRemoteServiceName);
            intent.setPackage(SinaWeiboPackageName);
            if (ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            // 前几步都找不到，取第一个安装的微博版本
            intent = new Intent(SinaWeiboRemoteServiceName);
        }
        // Without a package set, the system may resolve the action to any installed app that
        // exports the service.
        return ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }

    /**
     * 启动后台单点登录界面
     * @return 如果成功启动单点登录界面返回true，否则返回false
     */
    private boolean startSingleSignOn() {
        // The activity is launched only after its package passes the certificate check below.
        Intent i = new Intent();
        i.setClassName(ssoPackageName, ssoActivityName);
        i.putExtra("appKey", mAppkey);
        i.putExtra("redirectUri", SinaWeiboRedirectUrl);
        if (!validateAppSignatureForSinaWeibo(mAuthActivity, i)) {
            mAuthActivity.getApplication().unbindService(conn);
            return false;
        }
        boolean ret = false;
        try {
            mAuthActivity.startActivityForResult(i, AuthActivityCode);
            ret = true;
        }catch(ActivityNotFoundException e) {
        }
        // Only the two names were needed from the service, so it is released whether or not the
        // launch succeeded.
        mAuthActivity.getApplication().unbindService(conn);
        return ret;
    }

    /**
     * 验证远程服务的合法性
     * @param activity 启动远程服务的activity
     * @param serviceIntent 远程服务的intent
     * @return 如果验证成功，则返回true，否则返回false
     */
    private boolean validateAppSignatureForSinaWeibo(Activity activity, Intent serviceIntent) {
        // Resolves the package that would handle the intent and compares each of its signing
        // certificates, as toCharsString text, with SinaWeiboSignature. Returns true at the first
        // match. Returns false if nothing resolves, if the package lookup throws, or if no
        // certificate matches.
        ResolveInfo ri = activity.getPackageManager()
                .resolveActivity(serviceIntent, 0);
        if (null == ri) {
            return false;
        }
        String packageName = ri.activityInfo.packageName;
        PackageManager pManager = activity.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pInfo.signatures;
            for (Signature signature : signatures) {
                if (SinaWeiboSignature.equals(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * 在授权activity的onActivityResult中调用此回调方法，触发SSO登录回调函数
     * @param requestCode 请求码
     * @param resultCode 应答码
     * @param data 应答数据
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult with its unchanged arguments.
        if (requestCode != AuthActivityCode) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            // The error extra takes precedence; error_type is consulted only when error is absent.
            String error = data.getStringExtra(KeyError);
            if (error == null) {
                error = data.getStringExtra(KeyErrorType);
            }
            if (error == null) {
                mSSOListener.onComplete(data.getExtras());
            } else if (error.equals(KeyAccessDenite) || error.equals(KeyAccessDenitdException)){
                mSSOListener.onCancel();
            } else {
                mSSOListener.onError(error);
            }
        } else if (Activity.RESULT_CANCELED == resultCode){
            // A cancel that carries data is reported as an error using its error extra, which may
            // be null. Result codes other than OK and CANCELED produce no callback.
            if (data != null) {
                mSSOListener.onError(data.getStringExtra(KeyError));
            } else {
                mSSOListener.onCancel();
            }
        }
    }

    public void getAuthToken(WeiboSsoListener listener, String expectPackageName) {
        // Stored before binding, because the connection callbacks may report through it.
        mSSOListener = listener;
        if(!bindRemoteSSOService(expectPackageName)) {
            // Only a failed bind is reported here; a successful bind reports later through the
            // connection and authorizeCallBack.
            listener.onException(ValueSSOBindServiceFailed);
        }
    }
}

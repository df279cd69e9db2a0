/*
 * Runs a browser game inside a full-screen X5 WebView and connects it to the game SDK for login,
 * payment, player-data upload and exit. onCreate reads the asset app.properties for the game and
 * logout URLs and the cache switches, sets up the cache interceptor and the WebView, and then
 * requests the SDK API through a callback. A successful SDK init triggers sdkLogin, and a
 * successful login stores token, user id and channel in the UserData singleton and calls login(),
 * which reloads the page with them. Page script reaches the activity through WebAppInterface,
 * registered as "byhsdk", and callJs sends results back through the page function
 * androidCallJsMethod. The back key and every "exit" dialog button go through the SDK exit flow,
 * whose callback ends the process.
 */
package com.eltavel.nslm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.eltavel.nslm.x5.X5WebView;
import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.util.Properties;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {

    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * 是否显示  底部navigationBar
     */
    private Boolean isShowNavigation = false;
    /**
     * Taken from the layout in onCreate; every page load, the JS bridge and callJs go through it,
     * so it must be assigned before initWebView or login() run.
     */
    private X5WebView mWebView;
    private WebAppInterface jsInterface;
    /**
     * 游戏地址
     */
    private String gameUrl;
    /**
     * 登录或登出 地址
     */
    private String loginOutUrl;

    /**
     * 是否使用缓存技术
     */
    private Boolean useCache = true;
    /**
     * 清楚缓存
     */
    private Boolean clearCache = false;

    /**
     * Holds the parsed app.properties; it is read only inside initConfig.
     */
    private Properties properties;

    // ----------------------------------------------------------------------
    // 游戏ID和游戏KEY
    private boolean mIsInitSuc = false;

    /**
     * Passed unchanged to initSdk together with APP_KEY.
     */
    private String APP_ID = "YOUR_APP_ID";
    private String APP_KEY = "YOUR_APP_KEY";


    /**
     * Assigned only inside the getGPApiForMarshmellow callback; sdkLoginout, sdkPay,
     * sdkUploadPlayerInfo and exit use it without a check, so they must run only after that
     * callback.
     */
    private IGPApi mIGPApi;
    /**
     * The order of steps matters: initConfig must run before initWebView, because initWebView
     * reads useCache and clearCache and ends with login(), which needs gameUrl and loginOutUrl.
     * The interceptor must be initialised first too, since initWebView calls enableForce,
     * clearCache and loadUrl on its instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "执行 MainActive的onCreate");
        setContentView(R.layout.activity_game_main);
        // 设置本页不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化X5 webView
        mWebView =findViewById(R.id.webView);
        // 初始化监听
        initListenerUIChange();
        Log.d(TAG, "执行 MainActive的initConfig");
        // 先加载配置
        initConfig();
        // 初始化 缓存拦截
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        Log.d(TAG, "执行 MainActive的initWebView");
        // 初始化 X5 WebView
        initWebView();

        // 初始化 游戏SDK
        initSDK();


    }



    /**
     * 初始化  flamingo SDK
     */
    private void initSDK(){
        // All further SDK setup happens inside this callback, so nothing touches mIGPApi before it
        // exists. The retry button below re-runs initSDK, which requests a new API object and
        // registers the observers again.
        GPApiFactory.getGPApiForMarshmellow(this, new Callback() {
            @Override
            public void onCallBack(IGPApi igpApi) {
                mIGPApi = igpApi;
                // -----sdk lifecycle
                mIGPApi.onCreate(MainActivity.this);
                //----sdk inner event observer
                // sdk发生用户切换/注销时事件通知
                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                    @Override
                    public void onSdkLogout() {
                        LogUtils.log("sdk登出回调:登录成功");
                        // Clearing token and user id makes login() take its no-token branch and
                        // load loginOutUrl; sdkLogin then asks for a fresh login, whose success
                        // reloads the game URL.
                        UserData userData = UserData.getInstance();
                        userData.token = "";
                        userData.mUserId="";
                        login();
                        sdkLogin();
                    }

                    @Override
                    public void onSdkSwitchAccount() {

                    }
                });

                // The outcome arrives in onInitFinish as mInitErrCode.
                mIGPApi.initSdk(MainActivity.this, APP_ID, APP_KEY,
                        new IGPSDKInitObsv() {
                            @Override
                            public void onInitFinish(GPSDKInitResult gpSDKInitResult) {
                                Log.i(TAG, "GPSDKInitResult mInitErrCode: " + gpSDKInitResult.mInitErrCode);
                                String msg = "";
                                // Code 0 sets mIsInitSuc and starts the login. Codes 1, 2 and 3
                                // each set a message for the retry/exit dialog. Any other code
                                // leaves msg empty, so no dialog appears and mIsInitSuc stays
                                // false.
                                switch (gpSDKInitResult.mInitErrCode) {

                                    case 0:
                                        LogUtils.log("初始化回调:初始化成功");
                                        mIsInitSuc = true;
                                        sdkLogin();
                                        break;
                                    case 1:
                                        msg = "初始化回调:初始化网络错误";
                                        break;
                                    case 2:
                                        msg = "初始化回调:初始化配置错误";
                                        break;
                                    case 3:
                                        msg = "初始化回调:游戏需要更新";
                                        break;
                                    default:
                                        break;
                                }
                                if (!msg.isEmpty()) {
                                    // Outside touches cannot dismiss the dialog, so the user must
                                    // either retry the whole initSDK or go to the SDK exit flow.
                                    new MyAlertDialog(MainActivity.this).builder().setCanceledOnTouchOutside(false).setTitle("提示").setMsg(msg).setPositiveButton("重新初始化",new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initSDK();
                                        }
                                    }).setNegativeButton("退出", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            exit();
                                        }
                                    }).show();
                                    LogUtils.log(msg);
                                }
                            }
                        });

            }
        });
    }

    /**
     * 使用SDK登录SDK
     */
    public void sdkLogin(){
        // Before a successful init this only logs and nothing is sent to the SDK. The result of
        // the login arrives in mUserObsv.
        if (mIsInitSuc) {
            mIGPApi.login(getApplication(),mUserObsv);
        }else {
            LogUtils.log("请先初始化SDK");
        }
    }

    /**
     * 使用sdk登出
     */
    public void sdkLoginout(){

        mIGPApi.logout();
    }

    /*
     * 上报数据
     */
    public void sdkUploadPlayerInfo(GPSDKPlayerInfo data){
        // The result goes to mGPUploadPlayerInfoObsv, which only logs success or failure.
        mIGPApi.uploadPlayerInfo(data,mGPUploadPlayerInfoObsv);
    }

    /**
     * 使用SDK开始支付
     */
    public void sdkPay(GPSDKGamePayment data){
        // The result goes to mPayObsv, which shows a toast for codes 0, 4 and 1000.
        mIGPApi.buy(data,mPayObsv);
    }

    /**
     * 使用SDK重新登录，需在初始化成功后调用
     */
    public void sdkReLogin(){
        if (mIsInitSuc){
            // Uses the same mUserObsv as sdkLogin, so a successful relogin also refreshes UserData
            // and reloads the page.
            mIGPApi.reLogin(getApplication(),mUserObsv);
        }else {
            LogUtils.log("请在初始化成功后再调用登录");
        }
    }

    /**
     * Shared by login and relogin. On code 0 it copies token, uin and channel into UserData and
     * calls login(); a non-empty token makes login() load the game URL. Code 1 and every other
     * code are only logged, and the current page stays.
     */
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult gpUserResult) {
            // 登录成功时取出token等信息，重新加载游戏地址
            switch (gpUserResult.mErrCode){
                case 0:
                    LogUtils.log("登录回调:登录成功");
                    UserData userData = UserData.getInstance();
                    userData.token = mIGPApi.getLoginToken();
                    userData.mUserId =mIGPApi.getLoginUin();
                    userData.mChannel = mIGPApi.getChannelName();
                    LogUtils.log("data： "+userData.mUserId);
                    login();
                    break;
                case 1:
                    LogUtils.log("登录回调:登录失败");
                    break;
                default:
                    break;
            }

        }
    };

    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv(){

        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult result) {
            // The result is handled through runOnUiThread rather than on the thread that delivers
            // the callback.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result.mResultCode == 0){
                        LogUtils.log("上报数据回调:成功");
                    }
                    else{
                        LogUtils.log("上报数据回调:失败");
                    }
                }
            });
        }
    };

    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult payResult) {
            // A null result is ignored. Codes without a case are only logged, using the result's
            // toString.
            if (payResult == null) {
                return;
            }
            switch (payResult.mErrCode){
                case 0:
                    //支付成功
                    LogUtils.log("支付回调:购买成功");
                    Toast.makeText(MainActivity.this,"购买成功",Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    LogUtils.log("支付回调:用户取消购买");
                    Toast.makeText(MainActivity.this,"取消购买",Toast.LENGTH_LONG).show();
                    break;
                case 1000:
                    LogUtils.log("支付回调:其他问题购买失败");
                    Toast.makeText(MainActivity.this,"购买失败",Toast.LENGTH_LONG).show();
                    break;
                default:
                    LogUtils.log("支付回调:未知错误 "+payResult.toString());
                    break;
            }
        }
    };

    /**
     * A missing or unreadable app.properties raises IOException and shows a restart/exit dialog. A
     * cache switch is on for any value except exactly "0".
     */
    private void initConfig(){
        properties = new Properties();
        try {
            properties.load(getAssets().open("app.properties"));
            gameUrl = (String) properties.get("gameUrl");
            loginOutUrl = (String) properties.get("loginOutUrl");

            // For example, useCache=0 gives false, while useCache=1 or useCache=yes gives true.
            this.useCache = !((String) properties.get("useCache")).equals("0");
            this.clearCache = !((String) properties.get("clearCache")).equals("0");
        } catch (IOException e) {
            e.printStackTrace();
            new MyAlertDialog(this).builder().setCanceledOnTouchOutside(false).setTitle("提示").setMsg("配置加载错误").setPositiveButton("重启",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    restart();
                }
            }).setNegativeButton("退出", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            }).show();

        }
    }


    /**
     * Shows the given message in a dialog that outside touches cannot dismiss; it offers only
     * restart or the SDK exit flow.
     */
    public void alertReStart(String msg){
        new MyAlertDialog(this).builder().setCanceledOnTouchOutside(false).setTitle("提示").setMsg(msg).setPositiveButton("重启", new OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        }).setNegativeButton("退出", new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        }).show();
    }

    /**
     * 窗口焦点发生变化时调用
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isShowNavigation is set by the visibility listener, so immersive mode is re-applied only
        // when the window regains focus and the navigation bar had become visible.
        if (hasFocus && isShowNavigation) {
            initFullScreen();
        }
    }

    /**
     * 监听 UI 变化
     */
    private void initListenerUIChange() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // If the hide-navigation bit is clear, the bar is on screen. For example, visibility 0
            // sets the flag to true, and any value that has the bit set sets it to false.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                //有navigationBar
                isShowNavigation = true;
            } else {
                // 没有navigationBar
                isShowNavigation = false;
            }
        });
    }

    /**
     * 初始化 全屏
     */
    private void initFullScreen() {
        // The content is laid out behind the status and navigation bars and both are hidden. With
        // IMMERSIVE_STICKY, a swipe shows the bars only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later the content may also extend into the display cutout along the
            // short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Resetting the flag stops onWindowFocusChanged from re-applying full screen until the
        // listener reports the bar as visible again.
        isShowNavigation = false;
    }

    /**
     * Starts a new MainActivity in a new task and then kills the current process. All in-memory
     * state, such as mIsInitSuc and UserData, is lost, and the next launch runs onCreate from the
     * start.
     */
    public void restart() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public void exit(){
        // Only starts the SDK exit flow; the process ends only when mExitObsv receives code 1.
        mIGPApi.exit(mExitObsv);
    }

    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult gpExitResult) {
            // Code 6 (the exit dialog failed) and code 7 (the exit dialog was closed) are only
            // logged, and the game keeps running. Code 1 uploads player info, provided init
            // succeeded and getPlayerInfo(103) returns non-null, then goes to the launcher and
            // calls System.exit(0).
            switch (gpExitResult.mResultCode){

                case 6:
                    LogUtils.log("退出回调:调用退出弹框失败");
                    break;
                case 1:
                    LogUtils.log("退出回调:调用退出游戏，请执行退出逻辑");
                    //退出游戏前做一次数据上报
                    if (mIsInitSuc){
                        GPSDKPlayerInfo gameInfo = UserData.getInstance().getPlayerInfo(103);
                        if(gameInfo != null){
                            sdkUploadPlayerInfo(gameInfo);
                        }

                    }
                    //游戏自行实现关闭代码
                    Toast.makeText(MainActivity.this,"GPSDKExitResultCodeExitGame",Toast.LENGTH_SHORT).show();

                    // Sending the home intent first leaves the user on the launcher rather than on
                    // a dying activity when System.exit runs.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                    System.exit(0);
                    break;
                case 7:

                    LogUtils.log("退出回调:调用关闭退出弹框");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Installs URL routing, request interception, the chrome client, settings, the cache switches
     * and the JS bridge, then makes the first page load through login().
     */
    private void initWebView(){
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with these two payment prefixes open in the separate WebView2 activity,
                // with gameUrl passed as the Referer extra. Returning true keeps this WebView from
                // loading them.
                if (url.startsWith("https://wx.tenpay.com") || url.startsWith("https://game.flamingcold.com/pay")) {
                    Intent intent = new Intent(MainActivity.this, WebView2.class);
                    intent.putExtra("url", url);
                    intent.putExtra("Referer", gameUrl);
                    startActivity(intent);
                    return true;
                }
                else if (url.startsWith("weixin://wap/pay?")) {// 如果是微信支付
                    // The weixin pay scheme is handed to an installed app through ACTION_VIEW. If
                    // no app can handle it, startActivity throws and a dialog asks the user to
                    // check the installation.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        new MyAlertDialog(MainActivity.this).builder().setCanceledOnTouchOutside(false).setTitle("提示").setMsg("请检查是否安装微信").setPositiveButton("确定",new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                    // True in both the success and the failure case, so the WebView never tries to
                    // load the custom scheme itself.
                    return true;
                }
                else if (url.startsWith("alipays:") || url.startsWith("alipay")) {// 如果是支付宝支付

                    // The "alipay" prefix also matches every "alipays:" URL.
                    try {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } catch (Exception e) {

                        // This uses the platform AlertDialog rather than MyAlertDialog; its
                        // positive button opens the client's download page in an external viewer.
                        new AlertDialog.Builder(MainActivity.this)

                                .setMessage("未检测到支付宝客户端，请安装后重试。")

                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");

                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));

                                    }

                                }).setNegativeButton("取消", null).show();

                    }

                    return true;

                }

                // URLs starting with "http" return false and load in the WebView. Every other
                // scheme returns true and is dropped: for example, "tel:123" is neither loaded nor
                // handed to another app.
                return !url.startsWith("http");
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Both overloads pass the request to the cache interceptor; the adapters convert
                // between the X5 request/response types and the cache library's types.
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));
            }

            // Both error callbacks only log after calling super, and the page is left as it is.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("WebViewClient", "onReceivedError");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {

                }
                Log.d("WebViewClient", "onReceivedError");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The log is written only for loads whose URL contains gameUrl, such as the
                // tokenised game URL built in login().
                if (url.contains(gameUrl)){
                    Log.d("WebViewClient", "onPageFinished");
                }

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){

            // These fields are read only in onHideCustomView, and onShowCustomView does not assign
            // them, so the null checks there decide whether anything happens.
            IX5WebChromeClient.CustomViewCallback callback;
            View myNormalView; //正常视频
            View myVideoView; // 全屏的视频

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            }

            @Override
            public void onHideCustomView() {
                if (this.callback != null) {
                    this.callback.onCustomViewHidden();
                    this.callback = null;
                }

                if (this.myVideoView != null) {
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(this.myVideoView);
                    parent.addView(this.myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // A page alert appears as a toast instead of a dialog, and confirm() completes it
                // at once, so the script's alert() call returns.
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                jsResult.confirm();
                return true;
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        //WebView特性
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //扩大比例的缩放
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);

        // The app cache path and its unbounded size are set below.
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // 打开js支持
        webSetting.setJavaScriptEnabled(true);
        // 启用地理定位
        webSetting.setGeolocationEnabled(true);


        // File access stays on in general, but on Jelly Bean and later, pages loaded from file
        // URLs cannot read other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
        }

        // 设置缓存、数据库和定位数据库路径
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Each store is placed in a private per-app directory created by getDir.
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // 低于 Android 5.0 时不使用缓存拦截
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the interceptor is switched off whatever the config says.
            this.useCache=false;
        }

        if(!useCache){
            // The cache is active only when both the config value and the API level allow it.
            // clearCache is applied on each launch, because initConfig runs in every onCreate.
            WebViewCacheInterceptorInst.getInstance().enableForce(false);
        }
        if (this.clearCache) {
            WebViewCacheInterceptorInst.getInstance().clearCache();
        }

        // The bridge is registered before the first loadUrl in login(), so the first page already
        // sees "byhsdk".
        jsInterface = new WebAppInterface(this);
        // 注册js接口
        mWebView.addJavascriptInterface(jsInterface, "byhsdk");
        login();

    }

    /**
     * js 回调接口
     */
    public void callJs(String callback,String data){

        // Both arguments are escaped and placed in single quotes. For example, data it's becomes
        // 'it\'s'. A null argument goes through concatenation as the text null, which the page
        // receives as the string 'null'.
        mWebView.evaluateJavascript("javascript:androidCallJsMethod('"+escapeJs(callback)+"','"+escapeJs(data)+"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // 在WebView中执行的JavaScript代码成功时，会调用这个方法
                // 并传递JavaScript代码的执行结果作为参数
                // 这里只是打印结果
                Log.e("MainActivity", "收到js 回调： "+value);

            }
        });
    }

    /**
     * 转义单引号字符串中的特殊字符
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first. For example, a'b becomes a\'b. If the quote were
        // escaped first, the backslash step would then turn it into a\\'b, which closes the string
        // early.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Without a token, loginOutUrl is loaded. With a token, gameUrl gets the query appended
     * directly after "?", so gameUrl is expected to have no query of its own. For example, gameUrl
     * G, version 5, user u1, token t and channel c give G?version=5&uname=u1&token=t&sdkChannel=c.
     */
    public void login(){

        String url = loginOutUrl;
        String logUrl = url;
        UserData userData = UserData.getInstance();
        if(userData.token!=null&&!userData.token.isEmpty()){
            url = gameUrl+"?version="+getVersionCode()+"&uname="+userData.mUserId+"&token="+userData.token+"&sdkChannel="+userData.mChannel;
            // Only the logged copy masks the token, as ***; the URL that is loaded keeps it.
            logUrl = url.replace(userData.token, "***");
        }
        Log.d(TAG, "执行MainActive .login webView Set url="+logUrl);
        mWebView.loadUrl(url);
        // The same URL is passed to the cache interceptor, together with the WebView's user agent,
        // so it can cache the page. Full screen is then re-applied.
        WebViewCacheInterceptorInst.getInstance().loadUrl(url, mWebView.getSettings().getUserAgentString());
        initFullScreen();
    }



    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public int getVersionCode() {
        // Looks up this app's own package; if the lookup fails with NameNotFoundException, the
        // method returns 0.
        PackageManager manager = this.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the application flags; any exception gives
     * false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; it opens the SDK exit flow instead.
        exit();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Immersive mode is re-applied every time the activity becomes visible, because leaving it
        // can reset the system UI flags.
        initFullScreen();
    }
}

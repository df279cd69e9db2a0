// Stand-in for the game platform's SDK (com.flamingo.sdk.access), which no registry serves: it signs a
// player in at once with a new uin and random token, never takes a payment, and asks before exit.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.SecureRandom;
import java.util.UUID;

class StandInGPApi implements IGPApi {
    private final SecureRandom random = new SecureRandom();
    private Activity activity;
    private IGPSDKInnerEventObserver observer;
    private String token;
    private String uin;

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        this.observer = observer;
    }

    @Override
    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = network != null && network.isConnected() ? 0 : 1;
        obsv.onInitFinish(result);
    }

    @Override
    public void login(Context context, IGPUserObsv obsv) {
        uin = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE));
        token = UUID.randomUUID().toString().replace("-", "");
        obsv.onFinish(new GPUserResult());
    }

    @Override
    public void reLogin(Context context, IGPUserObsv obsv) {
        login(context, obsv);
    }

    @Override
    public void logout() {
        token = null;
        uin = null;
        observer.onSdkLogout();
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
        obsv.onUploadFinish(new GPUploadPlayerInfoResult());
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        GPPayResult result = new GPPayResult();
        result.mErrCode = 1000;
        obsv.onPayFinish(result);
    }

    @Override
    public String getLoginToken() {
        return token;
    }

    @Override
    public String getLoginUin() {
        return uin;
    }

    @Override
    public String getChannelName() {
        return "stand-in";
    }

    @Override
    public void exit(final IGPExitObsv obsv) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> exitWith(obsv, 1))
                .setNegativeButton("取消", (dialog, which) -> exitWith(obsv, 7))
                .show();
    }

    private void exitWith(IGPExitObsv obsv, int code) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = code;
        obsv.onExitFinish(result);
    }
}

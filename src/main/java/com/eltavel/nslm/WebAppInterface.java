/*
 * Exposes methods that JavaScript in a WebView can call, turning page requests into SDK and
 * activity calls on MainActivity. Payment and report calls take JSON strings. toPay fills a
 * GPSDKGamePayment with defaults for missing keys, and toReport passes through the UserData cache
 * before uploading. Android runs JavascriptInterface methods off the main thread, so toRefush and
 * toAlert post their work with runOnUiThread, while the other methods call the activity directly.
 */
package com.eltavel.nslm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.hb.dialog.myDialog.MyAlertDialog;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

class WebAppInterface {
    private MainActivity mMainActivity;
    /** Instantiate the interface and set the activity */
    public WebAppInterface(MainActivity c) {
        mMainActivity = c;
    }

    /**
     * Missing keys get defaults. With {"mItemName":"Gem","mItemPrice":6}, mPaymentDes becomes
     * "Gem" and mItemCount becomes 1. A key that is present with a null value is copied as null
     * rather than defaulted, because only containsKey is checked.
     */
    @JavascriptInterface
    public void toPay(String param) {

        if (param == null || param.equals("") || param.equals("undefined")) {
            return;
        }
        JSONObject pay  = JSONObject.parseObject(param);
        GPSDKGamePayment gamePayment = new GPSDKGamePayment();
        gamePayment.mItemName = pay.getString("mItemName");
        if(pay.containsKey("mPaymentDes")){
            gamePayment.mPaymentDes = pay.getString("mPaymentDes");
        }else{
            gamePayment.mPaymentDes = gamePayment.mItemName;
        }
        gamePayment.mItemPrice  = pay.getFloat("mItemPrice");
        gamePayment.mItemOrigPrice = pay.getFloat("mItemOrigPrice");
        gamePayment.mItemId = pay.getString("mItemId");
        if(pay.containsKey("mItemCount")){
            gamePayment.mItemCount = pay.getInteger("mItemCount");
        }else{
            gamePayment.mItemCount = 1;
        }
        gamePayment.mSerialNumber = pay.getString("mSerialNumber");
        // Passes the activity itself, so the payment object carries the activity it was started
        // from.
        gamePayment.mCurrentActivity = mMainActivity;
        gamePayment.mReserved = pay.getString("mReserved");
        LogUtils.log(gamePayment.mReserved);
        mMainActivity.sdkPay(gamePayment);
    }

    @JavascriptInterface
    public void toReport(String param) {
        // Going through UserData caches the values for later getPlayerInfo calls. A null result
        // means the input was null, empty or undefined, and nothing is uploaded.
        GPSDKPlayerInfo sdkPlayerInfo = UserData.getInstance().refushPlayerInfo(param);
        if(sdkPlayerInfo == null){
            return;
        }
        LogUtils.log("上报的信息为:"+sdkPlayerInfo.mGameLevel+";"+sdkPlayerInfo.mPlayerId+";"+sdkPlayerInfo.mPlayerNickName+";"+sdkPlayerInfo.mServerId+";"+sdkPlayerInfo.mServerName);
        mMainActivity.sdkUploadPlayerInfo(sdkPlayerInfo);
    }

    @JavascriptInterface
    public void toRefush() {
        // login runs on the UI thread because this bridge method is called from the WebView's
        // background thread.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.login();
            }
        });
    }

    @JavascriptInterface
    public void toExit() {
        mMainActivity.exit();
    }


    @JavascriptInterface
    public void toLogin() {
        mMainActivity.sdkLogin();
    }

    @JavascriptInterface
    public void toReLogin(){
        mMainActivity.sdkReLogin();
    }

    @JavascriptInterface
    public void toLoginOut(){
        mMainActivity.sdkLoginout();
    }

    @JavascriptInterface
    public void onEnterGameHome(){

    }

    /**
     * The string goes straight into Uri.parse, and the system picks whichever installed app
     * handles ACTION_VIEW for that URI.
     */
    @JavascriptInterface
    public void toOpenUrl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mMainActivity.startActivity(intent);
    }

    /**
     * Acts on the shared interceptor instance, so it clears the cache used by every WebView served
     * through it.
     */
    @JavascriptInterface
    public void toClearnCache(){
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }


    @JavascriptInterface
    public void toAlert(String msg){
        // Dialogs must be built and shown on the UI thread, so construction is posted there.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlertDialog myAlertDialog = new MyAlertDialog(mMainActivity).builder();
                // Touches outside the dialog do not cancel it, which leaves the single positive
                // button as the way to respond. That button's listener adds no action of its own.
                myAlertDialog.setCanceledOnTouchOutside(false);
                myAlertDialog.setTitle("提示").setMsg(msg);
                myAlertDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }) ;
                myAlertDialog.show();
            }
        });
    }
}

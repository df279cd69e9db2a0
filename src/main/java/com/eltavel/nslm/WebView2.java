/*
 * Shows one page in a full-window X5 WebView with JavaScript on. It loads the url extra with a
 * Referer header taken from the Referer extra. Links that start with http stay in the view; any
 * other scheme goes to the system as an ACTION_VIEW intent.
 */
package com.eltavel.nslm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.eltavel.nslm.x5.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面，带 Referer 打开 url
 */
public class WebView2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        X5WebView webView = new X5WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https load here; weixin:// and alipays:// are handed to their apps.
                if (url.startsWith("http")) {
                    return false;
                }
                // When no app can take the intent, startActivity throws; the error is logged and
                // true is still returned, so the WebView does not try to load the link.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtils.log("无法打开: " + url);
                }
                return true;
            }
        });
        Map<String, String> headers = new HashMap<>();
        // These headers go with this first load only, not with pages the user opens from it.
        headers.put("Referer", getIntent().getStringExtra("Referer"));
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
    }
}

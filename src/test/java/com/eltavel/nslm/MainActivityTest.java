/*
 * Robolectric tests of MainActivity, read through the shadowed system WebView. They cover startup
 * with and without a network or settings file, immersive full-screen handling, the string built
 * for JavaScript calls, and page alerts. They also cover link routing by scheme, request caching
 * against a local HTTP server, the restart dialog, and the WebView2 payment page. Results come
 * from shadow state after the main looper is idled: the last loaded url, evaluated JavaScript, the
 * latest dialog or toast, and the next started intent.
 */
package com.eltavel.nslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivityTest extends AppTest {
    /**
     * The exact OR of flags the activity must set for immersive full screen; a test compares the
     * decor view's visibility to this value as a whole.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** MainActivity as it runs when app.properties can't be found among the assets. */
    public static class NoSettingsActivity extends MainActivity {
        @Override
        public AssetManager getAssets() {
            // System resources hold only framework assets, so the app's own settings file cannot
            // be opened and the activity takes its error path.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void startLoadsSettingsPageThenSignsIntoTheGame() {
        launch();
        // The login page is loaded first, but by the time launch returns lastUrl already holds the
        // game url, so the log line is the only trace of it.
        assertTrue(logged("MainActivity", "执行MainActive .login webView Set url=" + LOGIN_OUT_URL));
        UserData user = UserData.getInstance();
        assertEquals(GAME_URL + "?version=1&uname=" + user.mUserId + "&token=" + user.token + "&sdkChannel=stand-in", lastUrl());
        assertFalse(user.token.isEmpty());
        assertNotNull(byhsdk());
    }

    @Test
    public void withoutNetworkTheInitDialogRetriesOnceTheNetworkIsBack() {
        ConnectivityManager manager = connectivity();
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, init reports a network error and the game is never loaded, so
        // the view stays on the login page.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        assertEquals(LOGIN_OUT_URL, lastUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化回调:初始化网络错误", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The network is restored before the positive button is pressed, so the retried init
        // succeeds and loads the game.
        shadowOf(manager).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lastUrl().startsWith(GAME_URL + "?version=1&uname="));
    }

    @Test
    public void unreadableSettingsShowTheErrorDialogAndTheActivityLivesOn() {
        // Built with setupActivity directly, because launch always builds the plain MainActivity.
        activity = Robolectric.setupActivity(NoSettingsActivity.class);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("配置加载错误", shadowOf(dialog).getMessage().toString());
        assertEquals("重启", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog offers a restart and an exit, but the activity is not finished while it
        // shows.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullScreenIsSetAtStartAndAgainWhenFocusReturnsAfterTheNavigationBarShowed() {
        launch();
        View decor = activity.getWindow().getDecorView();
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());

        // A visibility change that still has the hide-navigation bit set does not make the next
        // focus gain reapply the flags.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.onWindowFocusChanged(true);
        assertEquals(0, decor.getSystemUiVisibility());

        // A change with that bit clear, meaning the bar was shown, makes the next focus gain set
        // all the full-screen flags again.
        decor.dispatchSystemUiVisibilityChanged(0);
        activity.onWindowFocusChanged(true);
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void buildFactsComeFromTheManifest() {
        launch();
        // The app is read as version 1 and, as first built, not debuggable.
        assertEquals(1, activity.getVersionCode());
        assertFalse(MainActivity.isApkInDebug(activity));
        // Setting FLAG_DEBUGGABLE on the activity's ApplicationInfo changes the next isApkInDebug
        // answer.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(MainActivity.isApkInDebug(activity));
    }

    @Test
    public void callJsEscapesQuotesBackslashesAndLineBreaks() {
        launch();
        // Example: the input is it's a, a backslash, b, a newline, c and a carriage return. The
        // quote becomes \', the backslash \\, and the two line breaks \n and \r, so the string
        // cannot close the JavaScript literal early.
        activity.callJs("onPay", "it's a\\b\nc\r");
        assertEquals("javascript:androidCallJsMethod('onPay','it\\'s a\\\\b\\nc\\r')", shadowWeb().getLastEvaluatedJavascript());
    }

    @Test
    public void pageAlertShowsAToastAndConfirms() {
        launch();
        boolean[] confirmed = {false};
        // Confirming the result completes it with true, which the receiver copies into
        // confirmed[0]; the array lets the anonymous class write to it.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // onJsAlert returns true to claim the alert, and the message is shown as a toast rather
        // than a dialog.
        assertTrue(shadowWeb().getWebChromeClient().onJsAlert(webView(), GAME_URL, "hello", result));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);
    }

    @Test
    public void linksAreRoutedByScheme() {
        launch();
        WebViewClient client = shadowWeb().getWebViewClient();
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // A tenpay checkout link is not loaded in the game's view; it opens WebView2 with the url
        // extra and GAME_URL as its Referer.
        assertTrue(client.shouldOverrideUrlLoading(webView(), pay));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebView2.class.getName(), started.getComponent().getClassName());
        assertEquals(pay, started.getStringExtra("url"));
        assertEquals(GAME_URL, started.getStringExtra("Referer"));

        // A weixin link goes straight to the system as an ACTION_VIEW intent carrying the same
        // Uri.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "weixin://wap/pay?prepayid=1"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), started.getData());

        // Other https links return false and load in place; an unknown scheme such as ftp returns
        // true and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView(), "ftp://example.com/file"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw when no activity matches, so a missing
        // wallet app yields its own prompt for each scheme.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView(), "weixin://wap/pay?prepayid=2");
        assertEquals("请检查是否安装微信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        client.shouldOverrideUrlLoading(webView(), "alipays://platformapi/startApp");
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resourcesAreFetchedOnceThenServedFromTheCacheUntilCleared() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 picks a free port. Each request gets a body with a rising count, so a network
        // fetch can be told apart from a cached copy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("hit " + hits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/css; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            launch();
            WebViewClient client = shadowWeb().getWebViewClient();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.css";
            // The url form and the request form of shouldInterceptRequest share one cache: the
            // second call returns the same body without reaching the server.
            assertEquals("hit 1", body(client.shouldInterceptRequest(webView(), url)));
            assertEquals("hit 1", body(client.shouldInterceptRequest(webView(), request(url))));
            assertEquals(1, hits.get());
            // Asset urls are not intercepted; null lets the WebView load them itself.
            assertNull(client.shouldInterceptRequest(webView(), "file:///android_asset/app.properties"));

            // After the page-side toClearnCache call the next request reaches the server again and
            // gets hit 2. Its Content-Type of text/css; charset=utf-8 is split into mime type
            // text/css and encoding UTF-8.
            byhsdk().toClearnCache();
            WebResourceResponse response = client.shouldInterceptRequest(webView(), request(url));
            assertEquals("text/css", response.getMimeType());
            assertEquals("UTF-8", response.getEncoding());
            assertEquals("hit 2", body(response));
        } finally {
            // stop(0) closes the server at once, and finally runs it even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void alertReStartRestartsInANewTask() {
        launch();
        activity.alertReStart("网络断开");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络断开", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button restarts the app: it starts a new MainActivity with
        // FLAG_ACTIVITY_NEW_TASK set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void payPageLoadsWithRefererAndHandsOtherSchemesToTheSystem() {
        // WebView2 is built directly with the url and Referer extras that MainActivity puts on its
        // intent.
        Intent intent = new Intent().putExtra("url", "https://wx.tenpay.com/pay").putExtra("Referer", GAME_URL);
        WebView2 page = Robolectric.buildActivity(WebView2.class, intent).setup().get();
        // The content view's first child is the X5 view; getView unwraps it to the shadowed system
        // WebView.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content))
                .getChildAt(0)).getView();
        assertEquals("https://wx.tenpay.com/pay", shadowOf(view).getLastLoadedUrl());
        assertEquals(GAME_URL, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));

        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://wx.tenpay.com/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", started.getDataString());
    }

    /**
     * Reads the whole data stream and closes it; the server's bodies are plain ASCII, so decoding
     * them as UTF-8 leaves them unchanged.
     */
    private static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    /** A GET for url, as the WebView hands it to shouldInterceptRequest. */
    private static WebResourceRequest request(String url) {
        // Only getUrl, getMethod and getRequestHeaders give real values: a GET with no headers.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "getMethod" -> "GET";
                    case "getRequestHeaders" -> Map.of();
                    // Every other method, such as isForMainFrame, isRedirect or hasGesture,
                    // answers false.
                    default -> false;
                });
    }
}

/*
 * Shared base for the Robolectric tests. Before each test the UserData singleton is cleared. Tests
 * then launch MainActivity and read what the wrapped system WebView loaded, evaluated or exposed,
 * through its shadow. Helpers drain the main looper, run bridge calls on a separate thread, search
 * log lines captured by ShadowLog, and swap the activity's SDK handle for a recording proxy.
 */
package com.eltavel.nslm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.flamingo.sdk.access.IGPApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/** Launches MainActivity as Robolectric does and reaches the system WebView under the X5 one. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String GAME_URL = "http://localhost:8080/game/index.html";
    static final String LOGIN_OUT_URL = "http://localhost:8080/login.html";

    MainActivity activity;
    /** The last arguments of each SDK call made after {@link #spySdk()}. */
    final Map<String, Object[]> sdkCalls = new HashMap<>();

    @Before
    public void resetUserData() throws Exception {
        // Nulls the static _ins field of UserData, so tokens and player data stored during one
        // test are not seen by the next.
        Field instance = UserData.class.getDeclaredField("_ins");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void launch() {
        // setupActivity drives create, start, resume and visible; idle then runs whatever those
        // steps posted to the main looper.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebView webView() {
        // The id lookup returns the X5 view; its getView result is cast to the system WebView,
        // which is the class Robolectric shadows.
        return (WebView) activity.<com.tencent.smtt.sdk.WebView>findViewById(R.id.webView).getView();
    }

    ShadowWebView shadowWeb() {
        return shadowOf(webView());
    }

    String lastUrl() {
        return shadowWeb().getLastLoadedUrl();
    }

    WebAppInterface byhsdk() {
        // Returns the object the activity registered under the JavaScript name byhsdk, the same
        // name a page uses to call it.
        return (WebAppInterface) shadowWeb().getJavascriptInterface("byhsdk");
    }

    /** Calls the bridge as the page does, on a background thread, then runs what it posted. */
    static void fromPage(Runnable call) throws Exception {
        FutureTask<Void> bridge = new FutureTask<>(call, null);
        new Thread(bridge, "JavaBridge").start();
        // get blocks until the thread ends and rethrows any exception from the call inside an
        // ExecutionException, so a failing bridge call fails the test.
        bridge.get();
        idle();
    }

    boolean logged(String tag, String msg) {
        // Matches the whole message exactly, not a substring, against every line captured for that
        // tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    /** Records what reaches the SDK, then hands each call on to the stand-in. */
    void spySdk() throws Exception {
        Field field = MainActivity.class.getDeclaredField("mIGPApi");
        field.setAccessible(true);
        IGPApi sdk = (IGPApi) field.get(activity);
        // Replaces the private mIGPApi field, so only calls made after spySdk are recorded. Each
        // call overwrites the entry for its method name and is then forwarded to the original
        // object.
        field.set(activity, Proxy.newProxyInstance(IGPApi.class.getClassLoader(), new Class<?>[]{IGPApi.class},
                (proxy, method, args) -> {
                    sdkCalls.put(method.getName(), args);
                    return method.invoke(sdk, args);
                }));
    }
}

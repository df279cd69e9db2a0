/*
 * Tests of the byhsdk JavaScript bridge, each called as a page would call it. They check what
 * reaches the game SDK, what UserData keeps, what the WebView loads and what the user sees. spySdk
 * records SDK arguments, so orders, player reports and exit uploads can be checked field by field.
 * Calls that post to the main thread go through fromPage, and process exit is trapped with a
 * SecurityManager.
 */
package com.eltavel.nslm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.IGPPayObsv;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class WebAppInterfaceTest extends AppTest {
    /**
     * A player report of type 102 that fills every other GPSDKPlayerInfo field; the exit test
     * depends on it having been stored.
     */
    private static final String PLAYER = "{\"type\":102,\"mGameLevel\":\"30\",\"mPlayerId\":\"p1\","
            + "\"mPlayerNickName\":\"阿飞\",\"mServerId\":\"s1\",\"mServerName\":\"一区\"}";

    @Test
    public void payHandsTheOrderToTheSdkAndToastsItsAnswer() throws Exception {
        launch();
        spySdk();
        // Each order field is copied from the JSON into GPSDKGamePayment: the prices 6.0 and 8.0
        // become floats, and mCurrentActivity is set to the activity itself.
        byhsdk().toPay("{\"mItemName\":\"元宝\",\"mPaymentDes\":\"60元宝\",\"mItemPrice\":6.0,\"mItemOrigPrice\":8.0,"
                + "\"mItemId\":\"g60\",\"mItemCount\":2,\"mSerialNumber\":\"S1\",\"mReserved\":\"r1\"}");
        GPSDKGamePayment payment = (GPSDKGamePayment) sdkCalls.get("buy")[0];
        assertEquals("60元宝", payment.mPaymentDes);
        assertEquals(6.0f, payment.mItemPrice, 0);
        assertEquals(8.0f, payment.mItemOrigPrice, 0);
        assertEquals("g60", payment.mItemId);
        assertEquals(2, payment.mItemCount);
        assertEquals("S1", payment.mSerialNumber);
        assertEquals("r1", payment.mReserved);
        assertSame(activity, payment.mCurrentActivity);
        // The SDK's own answer to this order produces the failure toast.
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

        // Example: without mPaymentDes the description falls back to the item name, and without
        // mItemCount the count is 1.
        byhsdk().toPay("{\"mItemName\":\"元宝\",\"mItemPrice\":6,\"mItemOrigPrice\":6,\"mItemId\":\"g60\",\"mSerialNumber\":\"S2\"}");
        payment = (GPSDKGamePayment) sdkCalls.get("buy")[0];
        assertEquals("元宝", payment.mPaymentDes);
        assertEquals(1, payment.mItemCount);

        // The stand-in never answers paid: only this test reaches the other branches.
        IGPPayObsv observer = (IGPPayObsv) sdkCalls.get("buy")[1];
        // A new GPPayResult has mErrCode 0, which toasts success; code 4 toasts a cancel. Calling
        // the captured observer directly bypasses the SDK.
        GPPayResult result = new GPPayResult();
        observer.onPayFinish(result);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        result.mErrCode = 4;
        observer.onPayFinish(result);
        assertEquals("取消购买", ShadowToast.getTextOfLatestToast());

        sdkCalls.clear();
        // An empty string and the text undefined are both dropped before any SDK call.
        byhsdk().toPay("");
        byhsdk().toPay("undefined");
        assertFalse(sdkCalls.containsKey("buy"));
    }

    @Test
    public void reportKeepsThePlayerAndUploadsIt() throws Exception {
        launch();
        spySdk();
        // An empty report neither uploads nor stores anything under key 103.
        byhsdk().toReport("");
        assertFalse(sdkCalls.containsKey("uploadPlayerInfo"));
        assertNull(UserData.getInstance().getPlayerInfo(103));

        // The report is uploaded as sent, with type 102.
        byhsdk().toReport(PLAYER);
        GPSDKPlayerInfo sent = (GPSDKPlayerInfo) sdkCalls.get("uploadPlayerInfo")[0];
        assertEquals(102, sent.mType);
        assertEquals("阿飞", sent.mPlayerNickName);
        // A copy of its fields is kept in UserData under key 103, where the exit upload later
        // finds it.
        GPSDKPlayerInfo kept = UserData.getInstance().getPlayerInfo(103);
        assertEquals("30", kept.mGameLevel);
        assertEquals("p1", kept.mPlayerId);
        assertEquals("s1", kept.mServerId);
        assertEquals("一区", kept.mServerName);
        // The upload callback logs success under the nslm tag used by LogUtils.
        assertTrue(logged("nslm", "上报数据回调:成功"));
    }

    @Test
    public void refreshLoadsTheCurrentPageAgain() throws Exception {
        launch();
        String game = lastUrl();
        // The blank load moves lastUrl off the game, so seeing the game url again shows that
        // toRefush loaded it anew; fromPage runs what the call posted.
        webView().loadUrl("about:blank");
        fromPage(() -> byhsdk().toRefush());
        assertEquals(game, lastUrl());
    }

    @Test
    public void loginAndReLoginLoadTheGameWithANewToken() {
        launch();
        String first = UserData.getInstance().token;
        // Each login and relogin takes a fresh token and rebuilds the game url with it. The token
        // sits between & separators, so the contains check matches it whole.
        byhsdk().toLogin();
        String second = UserData.getInstance().token;
        assertNotEquals(first, second);
        assertTrue(lastUrl().contains("&token=" + second + "&"));
        byhsdk().toReLogin();
        assertNotEquals(second, UserData.getInstance().token);
        assertTrue(lastUrl().contains("&token=" + UserData.getInstance().token + "&"));
    }

    @Test
    public void beforeInitLoginAndReLoginOnlyLog() {
        // Without a network, init fails, so both calls stop at a guard and only log, and the view
        // stays on the login page.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        launch();
        byhsdk().toLogin();
        byhsdk().toReLogin();
        assertTrue(logged("nslm", "请先初始化SDK"));
        assertTrue(logged("nslm", "请在初始化成功后再调用登录"));
        assertEquals(LOGIN_OUT_URL, lastUrl());
    }

    @Test
    public void logoutLoadsTheLoginPageThenSignsInAgain() {
        launch();
        String token = UserData.getInstance().token;
        // The logs are cleared first, so the login-page line must come from this logout and not
        // from launch.
        ShadowLog.clear();
        byhsdk().toLoginOut();
        assertTrue(logged("MainActivity", "执行MainActive .login webView Set url=" + LOGIN_OUT_URL));
        String next = UserData.getInstance().token;
        assertNotEquals(token, next);
        assertTrue(lastUrl().startsWith(GAME_URL) && lastUrl().contains("&token=" + next + "&"));
    }

    @Test
    public void exitPromptCancelledKeepsTheGame() {
        launch();
        byhsdk().toExit();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the prompt logs the close callback and leaves the activity running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(logged("nslm", "退出回调:调用关闭退出弹框"));
        assertFalse(activity.isFinishing());

        // The back key then shows a fresh exit prompt, not the old one.
        activity.onBackPressed();
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void exitConfirmedUploadsThePlayerGoesHomeAndEndsTheProcess() throws Exception {
        launch();
        // The report is stored before spySdk, so only the upload made at exit is recorded.
        byhsdk().toReport(PLAYER);
        spySdk();
        activity.onBackPressed();
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Allows every permission except exit, which records the status and throws; the previous
        // manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            // The thrown SecurityException, a RuntimeException, ends the click handler before the
            // process can stop.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (RuntimeException exited) {
            // System.exit(0) was trapped so that the test JVM lives on.
        } finally {
            System.setSecurityManager(before);
        }
        // Confirming exit does three things: it uploads the kept player with type 103, starts the
        // home screen and calls System.exit(0).
        assertEquals(0, status[0]);
        assertEquals(103, ((GPSDKPlayerInfo) sdkCalls.get("uploadPlayerInfo")[0]).mType);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void openUrlStartsAViewIntent() {
        launch();
        // The url goes to the system as an ACTION_VIEW intent rather than loading in the game's
        // view.
        byhsdk().toOpenUrl("https://example.com/notice");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/notice", started.getDataString());
    }

    @Test
    public void alertShowsTheMessageUntilConfirmed() throws Exception {
        launch();
        // Only the message comes from the page; the title and the button label are fixed.
        fromPage(() -> byhsdk().toAlert("维护中"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("维护中", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refushDataKeepsTheRole() {
        UserData user = UserData.getInstance();
        user.refushData("{\"uname\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"阿飞\",\"roleLevel\":30,\"vip\":2,"
                + "\"serverId\":\"s1\",\"serverName\":\"一区\"}");
        // The empty and undefined calls are ignored rather than clearing fields, so the values
        // from the first call survive.
        user.refushData("");
        user.refushData("undefined");
        assertEquals("u1", user.mUserId);
        assertEquals("r1", user.mRoleId);
        assertEquals("阿飞", user.mRoleName);
        assertEquals(30, user.mRoleLevel);
        assertEquals(2, user.mRoleVip);
        assertEquals("s1", user.mServerId);
        assertEquals("一区", user.mServerName);
    }
}

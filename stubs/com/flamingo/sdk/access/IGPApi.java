// Stand-in for the game platform's SDK (com.flamingo.sdk.access), which no registry serves: only the members this app calls.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;

public interface IGPApi {
    void onCreate(Activity activity);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv);

    void login(Context context, IGPUserObsv obsv);

    void reLogin(Context context, IGPUserObsv obsv);

    void logout();

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv);

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    String getLoginToken();

    String getLoginUin();

    String getChannelName();

    void exit(IGPExitObsv obsv);
}

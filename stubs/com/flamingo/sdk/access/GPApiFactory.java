// Stand-in for the game platform's SDK (com.flamingo.sdk.access), which no registry serves: only the members this app calls.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApiFactory {
    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(new StandInGPApi());
    }
}

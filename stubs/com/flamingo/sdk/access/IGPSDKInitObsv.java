// Stand-in for the game platform's SDK (com.flamingo.sdk.access), which no registry serves: only the members this app calls.
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult result);
}

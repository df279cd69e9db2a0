// Stand-in for the game platform's SDK (com.flamingo.sdk.access), which no registry serves: only the members this app calls.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
}

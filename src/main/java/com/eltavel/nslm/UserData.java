/*
 * Keeps one shared, lazily created instance that caches account and role data and player-report
 * data, both parsed from JSON strings sent by the page. refushData fills the role fields.
 * refushPlayerInfo stores the report fields, sets a flag and returns a freshly built
 * GPSDKPlayerInfo. getPlayerInfo rebuilds one from that cache with a type chosen by the caller,
 * and returns null until refushPlayerInfo has parsed input at least once. Both parsers ignore
 * null, empty or the text undefined and return without touching any field.
 */
package com.eltavel.nslm;

import com.alibaba.fastjson.JSONObject;
import com.flamingo.sdk.access.GPSDKPlayerInfo;

import java.util.Map;

public class UserData {
    private static UserData _ins = null;


    public Map<String,String> enterParams = null;
    public String token = "";
    public String mChannel;
    public String mUserId;
    public String mRoleId;
    public String mRoleName;
    public String fcmToken;
    public int mRoleLevel;
    public int mRoleVip;
    public String mServerId;
    public String mServerName;

    /**
     * Set to true only by refushPlayerInfo and never reset here; it tells getPlayerInfo whether
     * the cached report fields hold parsed data.
     */
    private Boolean mPlayerInfoHasInit = false;
    private String mPlayerInfoGameLevel;
    private String mPlayerInfoPlayerId;
    private String mPlayerInfoPlayerNickName;
    private String mPlayerInfoServerId;
    private String mPlayerInfoServerName;

    public static UserData getInstance(){
        if(_ins == null){
            _ins  = new UserData();
        }
        return _ins;
    }

    /**
     * Overwrites every role field on each call, so a key missing from the JSON clears that field.
     * For example {"uname":"a","vip":3} gives mUserId "a" and mRoleVip 3, mRoleLevel 0 from
     * getIntValue's default, and null for the string fields.
     */
    public void refushData(String param) {
        if (param == null || param.equals("") || param.equals("undefined")) {
            return;
        }
        JSONObject json = JSONObject.parseObject(param);
        mUserId = json.getString("uname");
        mRoleId = json.getString("roleId");
        mRoleName = json.getString("roleName");
        mRoleLevel = json.getIntValue("roleLevel");
        mRoleVip = json.getIntValue("vip");
        mServerId = json.getString("serverId");
        mServerName = json.getString("serverName");
    }

    /**
     * Copies the cached report fields into a new object and takes mType from the argument, because
     * the type is not cached.
     */
    public GPSDKPlayerInfo getPlayerInfo(int type){
        if (!mPlayerInfoHasInit) {
            return null;
        }
        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        playerInfo.mType = type;
        playerInfo.mGameLevel = mPlayerInfoGameLevel;
        playerInfo.mPlayerId = mPlayerInfoPlayerId;
        playerInfo.mPlayerNickName = mPlayerInfoPlayerNickName;
        playerInfo.mServerId = mPlayerInfoServerId;
        playerInfo.mServerName = mPlayerInfoServerName;
        return playerInfo;
    }

    /**
     * Writes each value both to the cache and to the returned object, so a later getPlayerInfo
     * call returns the same values with whatever type it is given.
     */
    public GPSDKPlayerInfo refushPlayerInfo(String param) {
        if (param == null || param.equals("") || param.equals("undefined")) {
            return null;
        }
        JSONObject json = JSONObject.parseObject(param);

        mPlayerInfoHasInit = true;

        GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        playerInfo.mType = json.getInteger("type");
        mPlayerInfoGameLevel = json.getString("mGameLevel");
        playerInfo.mGameLevel = mPlayerInfoGameLevel;
        mPlayerInfoPlayerId = json.getString("mPlayerId");
        playerInfo.mPlayerId = mPlayerInfoPlayerId;
        mPlayerInfoPlayerNickName = json.getString("mPlayerNickName");
        playerInfo.mPlayerNickName = mPlayerInfoPlayerNickName;
        mPlayerInfoServerId = json.getString("mServerId");
        playerInfo.mServerId = mPlayerInfoServerId;
        mPlayerInfoServerName = json.getString("mServerName");
        playerInfo.mServerName = mPlayerInfoServerName;

        return playerInfo;
    }
}

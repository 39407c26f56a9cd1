/*
 * Process-wide singleton for the logged-in user's session: token, session id, member id, invite
 * code and cached profile. Getters fall back to, or are overridden by, values stored in
 * SharedPreferences through PrefsUtils. clear resets memory only. clearUserInfoDiskAndMemory also
 * blanks the stored login values, resets store and address selection and posts a MessageReadEvent.
 */
package com.norberel.eat.personal.domain;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.event.MessageReadEvent;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.dialog.UserInfoHelper;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class User implements Serializable{


    /**
     * Loading the stored token here is what lets isLogin, which reads only the field, report a
     * login on a fresh instance.
     */
    private User() {
        getToken();
    }
    //sessionId
    private String sessionId;
    public void setSessionId(String val) {
        this.sessionId = val;
    }
    /**
     * A non-empty stored session id always wins over the in-memory one, so a value from
     * setSessionId is returned only while the stored value is empty.
     */
    public String getSessionId() {
        String spSessionId = PrefsUtils.getSessionId(EatApplication.getInstance());
        if(!TextUtils.isEmpty(spSessionId)) {
            sessionId = spSessionId;
        }
        return sessionId;
    }
    /**
     * 令牌
     */
    private String token;

    /**
     * Reads the field directly without loading from preferences, so it gives -1 until setUserInfo
     * or getUserInfo has filled mUserInfo; getCouponCount gives 0 in that case.
     */
    public int getMemberLevel() {
        return mUserInfo != null ? mUserInfo.getLevel() : -1;
    }

    public int getCouponCount() {
        return mUserInfo != null ? mUserInfo.getCouponCount() : 0;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Follows the same rule as getSessionId: a non-empty stored token replaces the field.
     */
    public String getToken() {
        String spToken = PrefsUtils.getToken(EatApplication.getInstance());
        if(!TextUtils.isEmpty(spToken)) {
            token = spToken;
        }
        return token;
    }

    public void setUserInfo(OutUserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
        UserInfoHelper.saveUserInfo(mUserInfo);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(this.token);
    }

    /**
     * 会员ID
     */
    @SerializedName("mid")
    private String memberId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Loaded lazily from the memberId key of the app_login preferences when the field is null or
     * empty, then cached; a missing file or key gives an empty string.
     */
    public String getMemberId() {
        if(TextUtils.isEmpty(memberId)) {
            SharedPreferences sharedPreferences = PrefsUtils.getPreferences(EatApplication.getInstance(), "app_login");
            memberId =(sharedPreferences == null)? "" : sharedPreferences.getString("memberId", "");
        }
        return memberId;
    }

    /**
     * 是否首次注册
     */
    @SerializedName("newMember")
    private boolean isNew;

    public boolean isNewMember() {
        return isNew;
    }

    private String inviteCode;

    public String getInviteCode() {
        if(TextUtils.isEmpty(inviteCode)) {
            SharedPreferences sharedPreferences = PrefsUtils.getPreferences(EatApplication.getInstance(), "app_login");
            inviteCode =(sharedPreferences == null)? "" : sharedPreferences.getString("inviteCode", "");
        }
        return inviteCode;
    }

    /**
     * Lazily parses the JSON string under key_userinfo in the userinfo preferences with Gson and
     * caches the result; an empty or missing value leaves it null.
     */
    public OutUserInfo getUserInfo() {
        if(mUserInfo == null){
            SharedPreferences sharedPreferences = PrefsUtils.getPreferences(EatApplication.getInstance(), "userinfo");

            String userInfoInSp = (sharedPreferences == null) ? "" : sharedPreferences.getString("key_userinfo", "");

            mUserInfo = TextUtils.isEmpty(userInfoInSp) ?
                    null :
                    new Gson().fromJson(userInfoInSp,OutUserInfo.class);
        }
        return mUserInfo;
    }

    /**
     * 清理用户信息
     */
    public void clearUserInfo() {
        if(mUserInfo != null){
            mUserInfo.clear();
            mUserInfo = null;
        }
    }

    private OutUserInfo mUserInfo;

    @Expose(serialize = false)
    private static User instance = null ;
    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized User getInstance() {
        if(instance == null) {
            instance = new User() ;
        }
        return instance ;
    }

    /**
     * 清理User信息(登出时使用)
     */
    public void clear() {
        // Preferences are not touched, so getToken, getSessionId, getMemberId and getInviteCode
        // can reload stored values after this.
        token = null;
        memberId = null;
        isNew = false;
        inviteCode = null;
        sessionId = null;

        clearUserInfo();

    }

    /**
     * Copies token, memberId, isNew and inviteCode only; sessionId and the cached profile keep
     * their current values.
     */
    public void set(User user) {
        token = user.token;
        memberId = user.memberId ;
        isNew = user.isNew ;
        inviteCode = user.inviteCode ;
    }

  /**
   * The stored login values are blanked before the in-memory clear, so later getters find nothing
   * to reload; the session id is stored as passed in.
   */
  public void clearUserInfoDiskAndMemory(String sessionId){
        EatApplication eatApplication = EatApplication.getInstance();
        PrefsUtils.setSessionId(eatApplication, sessionId);
        PrefsUtils.putValue(PrefsUtils.getPreferences(eatApplication, "app_login"), "token", "");
        PrefsUtils.putValue(PrefsUtils.getPreferences(eatApplication, "app_login"), "memberId", "");
        PrefsUtils.putValue(PrefsUtils.getPreferences(eatApplication, "app_login"), "inviteCode", "");
        UserInfoHelper.saveUserInfo(null);
        User.getInstance().clear();

        //清理门店选择信息
        StoreSelection storeSelection = StoreSelection.getInstance();
        // This check runs before the address block below, which sets addrId to -1; if it came
        // after, the store reset would never run. The old storeId is kept as previousStoreId.
        if(LocationStore.getInstance().addrId != -1) {
            storeSelection.block = null;
            storeSelection.storeName = null;
            storeSelection.address = null;

            storeSelection.previousStoreId = storeSelection.storeId;
            storeSelection.storeSelected = false;
            storeSelection.storeId = -1;
        }

        //清理地址信息
        LocationStore locationStore = LocationStore.getInstance();
        if(locationStore.addrId != -1) {
            locationStore.addrId = -1;
            locationStore.addrSelected = false;
            locationStore.addr = null;
            locationStore.store = null;
        }
        EventBus.getDefault().post(new MessageReadEvent());
    }

}

/*
 * Persists login state, user data, lists and counters in SharedPreferences, each value in its own
 * preferences file named after its key. Writes use commit, so the value is on disk when the setter
 * returns. Objects and lists are stored as Gson JSON strings and read back with type tokens, and a
 * getter returns null when nothing was stored. The login code and certify ID carry a saved
 * timestamp, and their getters return an empty string once the value is 20 or 1200 minutes old.
 * The static fields read the application context at class load, so SZApplication.getContext must
 * already return it.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.jilinpmi.application.SZApplication;
import com.neusoft.jilinpmi.base.MsgBean;
import com.neusoft.jilinpmi.index.bean.AreaBean;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.user.bean.UserBean;

import java.util.Date;
import java.util.List;

public class StoreUtils {
    private static SharedPreferences sp = SZApplication.getContext()
            .getSharedPreferences("", Context.MODE_MULTI_PROCESS);
    private static Context mContext = SZApplication.getContext();

    private StoreUtils() {

    }

    /**
     * 退出设置数据
     */
    public static void exit(){
        // Clears the user info and the login code, which also resets the code's timestamp to 0.
        // The token and certify ID are kept.
        StoreUtils.setUserInfo(null);
        StoreUtils.setCode(null);
    }

    public static void setAreaList(List<AreaBean.AreaInfo> list){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("areaList", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("areaList", new Gson().toJson(list)).commit();
    }

    public static List<AreaBean.AreaInfo> getAreaList(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("areaList", Context.MODE_MULTI_PROCESS);
        // With no saved value, getString gives null and Gson returns null for null input, so
        // callers must handle a null list.
        List<AreaBean.AreaInfo> list = new Gson().fromJson(mySharedPreferences.getString("areaList", null), new TypeToken<List<AreaBean.AreaInfo>>() {
        }.getType());
        return list;
    }
    /**
     * 我的应用列表列表
     */
    public static void setYDList(List<MenuBean.AppMenu.MenuInfo> list){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ydList", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("ydList", new Gson().toJson(list)).commit();
    }

    public static List<MenuBean.AppMenu.MenuInfo> getYDList(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("ydList", Context.MODE_MULTI_PROCESS);
        List<MenuBean.AppMenu.MenuInfo> list = new Gson().fromJson(mySharedPreferences.getString("ydList", null), new TypeToken<List<MenuBean.AppMenu.MenuInfo>>() {
        }.getType());
        return list;
    }

    /**
     * 地区信息
     * @param areaInfo 地区
     */
    public static void setAreaInfo(AreaBean.AreaInfo areaInfo){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("areaInfo", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("areaInfo", new Gson().toJson(areaInfo)).commit();
    }

    public static AreaBean.AreaInfo getAreaInfo(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("areaInfo", Context.MODE_MULTI_PROCESS);
        AreaBean.AreaInfo areaInfo = new Gson().fromJson(mySharedPreferences.getString("areaInfo", null), new TypeToken<AreaBean.AreaInfo>() {
        }.getType());
        return areaInfo;
    }
    /**
     * 存放用户信息
     */
    public static void setUserInfo(UserBean.UserInfo userInfo) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
        // A null user is written as the JSON text null, which getUserInfo parses back to null.
        mySharedPreferences.edit().putString("userInfo", new Gson().toJson(userInfo)).commit();
    }

    public static UserBean.UserInfo getUserInfo() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
        // The request interceptor calls this on every request, so each call rereads and parses the
        // stored JSON.
        UserBean.UserInfo userInfo = new Gson().fromJson(mySharedPreferences.getString("userInfo", null), UserBean.UserInfo.class);
        return userInfo;
    }

    /**
     * 数量的存放
     */
    public static void setBadgeNumber(int num){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("badgeNumber", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putInt("badgeNumber", num).commit();
    }

    public static int getBadgeNumber() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("badgeNumber", Context.MODE_MULTI_PROCESS);
        // Returns 0 when the count was never set.
        return mySharedPreferences.getInt("badgeNumber", 0);
    }
    /**
     * 登录存放信息
     */
    public static void setCode(String token) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("code", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("code", token).commit();
        // Clearing the code sets its time to 0, which calcMinutes turns into a very large age, so
        // getCode returns an empty string either way.
        if (TextUtils.isEmpty(token)) {
            StoreUtils.setTime(0);
        } else {
            StoreUtils.setTime(new Date().getTime());
        }
    }

    public static String getCode() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("code", Context.MODE_MULTI_PROCESS);
        // Gives whole minutes since the code was saved. 19 minutes 59 seconds gives 19, so the
        // code is returned; 20 minutes gives 20, so an empty string is returned.
        int v = calcMinutes(getTime());
        if (v >= 20)
            return "";
        return mySharedPreferences.getString("code", "");
    }


    public static void setTime(long date) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("time", Context.MODE_MULTI_PROCESS);
        // Stores milliseconds since the epoch, as written by setCode.
        mySharedPreferences.edit().putLong("time", date).commit();
    }

    public static long getTime() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("time", Context.MODE_MULTI_PROCESS);
        return mySharedPreferences.getLong("time", 0);
    }

    /**
     * 计算分钟：((精确到毫秒))
     *
     * @param start 起始时间（毫秒）
     */
    public static int calcMinutes(long start) {
        Date date = new Date();
        long end = date.getTime();
        // Gives whole minutes, truncated toward zero, so 125000 ms gives 2. A start in the future
        // gives a negative value, which both expiry checks treat as still valid.
        return (int) ((end - start) / (60 * 1000));
    }

    /**
     * 通知消息的存放
     */
    public static void setNotifiedMsg(List<MsgBean.MsgInfo> msgInfos){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("notifiedMsg", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("notifiedMsg", new Gson().toJson(msgInfos)).commit();
    }

    public static List<MsgBean.MsgInfo> getNotifiedMsg(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("notifiedMsg", Context.MODE_MULTI_PROCESS);
        List<MsgBean.MsgInfo> msgInfos = new Gson().fromJson(mySharedPreferences.getString("notifiedMsg", null), new TypeToken<List<MsgBean.MsgInfo>>() {
        }.getType());
        return msgInfos;
    }

    /**
     * 认证ID，1200分钟后失效
     * @param certifyId 认证ID
     */
    public static void setCertifyId(String certifyId) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("certifyId", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("certifyId", certifyId).commit();
        // Follows the same pattern as setCode: an empty ID resets its timestamp to 0.
        if (TextUtils.isEmpty(certifyId)) {
            StoreUtils.setCertifyIdTime(0);
        } else {
            StoreUtils.setCertifyIdTime(new Date().getTime());
        }
    }

    public static String getCertifyId() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("certifyId", Context.MODE_MULTI_PROCESS);
        int v = calcMinutes(getCertifyIdTime());
        // 20*60 is 1200 minutes, so the certify ID lasts twenty hours from setCertifyId.
        if (v >= 20*60) {
            return "";
        }
        return mySharedPreferences.getString("certifyId", "");
    }

    public static void setCertifyIdTime(long date) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("certifyIdTime", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putLong("certifyIdTime", date).commit();
    }

    public static long getCertifyIdTime() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("certifyIdTime", Context.MODE_MULTI_PROCESS);
        return mySharedPreferences.getLong("certifyIdTime", 0);
    }
    /**
     * 用户的token
     */
    public static void setToken(String token) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("token", Context.MODE_MULTI_PROCESS);
        mySharedPreferences.edit().putString("token", token).commit();
    }

    public static String getToken() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("token", Context.MODE_MULTI_PROCESS);
        // Returns null, not an empty string, when no token is stored. The request interceptor
        // turns that null into an empty header value.
        return mySharedPreferences.getString("token", null);
    }
}

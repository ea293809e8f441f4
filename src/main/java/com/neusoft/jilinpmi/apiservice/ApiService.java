/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to a GET with query
 * parameters or to a POST whose RequestBody the caller builds, and each returns an RxJava
 * Observable of the parsed response. Responses use two wrappers: BaseDataResult for typed beans,
 * and BaseResult, used raw or with a String. Paths are relative, so they resolve against the base
 * URL of the Retrofit instance that creates the implementation.
 */
package com.neusoft.jilinpmi.apiservice;

import com.neusoft.jilinpmi.base.BaseDataResult;
import com.neusoft.jilinpmi.base.BaseResult;
import com.neusoft.jilinpmi.base.MsgBean;
import com.neusoft.jilinpmi.index.bean.AreaBean;
import com.neusoft.jilinpmi.index.bean.EcStateBean;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.user.bean.UpdateBean;
import com.neusoft.jilinpmi.user.bean.UserBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * version update
     *
     * @param vsno
     * @return
     */
    @GET("appservice/app/open/getAppVersion")
    Observable<BaseDataResult<UpdateBean>> getUpdateInfo(@Query("vsno") String vsno);

    /**
     * The config key is fixed in the path, so this call takes no parameters.
     */
    @GET("appservice/app/open/getAppConfig?configKey=area")
    Observable<BaseDataResult<AreaBean>> getArea();

    /**
     * Menu for one area, sent as the area query parameter.
     */
    @GET("appservice/app/open/getAppMenu")
    Observable<BaseDataResult<MenuBean>> getAppMenu(@Query("area") String area);


    /**
     * The caller builds the body; the reply carries the logged-in user's UserBean.
     */
    @POST("appservice/app/open/loginByPassword")
    Observable<BaseDataResult<UserBean>> loginByPassword(@Body RequestBody body);

    @POST("appservice/app/open/loginByFace")
    Observable<BaseDataResult<UserBean>> loginByFace(@Body RequestBody body);


    /**
     * Raw BaseResult, so callers read the code from the untyped result.
     */
    @GET("appservice/app/getAuthcode")
    Observable<BaseResult> getAccessCode(@Query("area") String area);

    @GET("szwebservice/pubsev/getParticInfo")
    Observable<BaseResult<String>> getParticInfo();

    /**
     * Passes the ecAuthCode query value and returns a page as a String.
     */
    @GET("appservice/oauth/getRxAuthPage")
    Observable<BaseResult<String>> getRxAuthPage(@Query("ecAuthCode") String code);

    @GET("appservice/appec/getAuthCodeByUserInfo")
    Observable<BaseResult<String>> getAuthCodeByUserInfo();

    /**
     * Queries the state of the given QR code.
     */
    @GET("appservice/oauth/qrCodeState")
    Observable<BaseResult<String>> getQrCode(@Query("qrCode") String qrCode);


    @GET("appservice/appec/getEcState")
    Observable<BaseDataResult<EcStateBean>> getEcState();

    @GET("appservice/appec/getEcResout")
    Observable<BaseDataResult<UserBean>> getEcResout();
    @GET("appservice/appec/genCodePage")
    Observable<BaseResult> getCodePage(@Query("authCode") String ec);
    @GET("appservice/app/open/getRegisterCode")
    Observable<BaseResult> getVerifyCode(@Query("mobile") String mobile);


    @POST("appservice/appec/alipayVerificationInit")
    Observable<BaseResult> getCertifyId(@Body RequestBody body);


    @POST("appservice/appec/alipayVerificationQuery")
    Observable<BaseResult> faceVerify(@Body RequestBody body);

    @POST("appservice/appec/genChnlEcUrl")
    Observable<BaseResult> getChnlEcUrl(@Body RequestBody body);

    /**
     * Marks the message with this megid as read; delMsg below takes the same id.
     */
    @GET("appservice/meg/read")
    Observable<BaseResult> setRead(@Query("megid") String megid);

    @GET("appservice/meg/del")
    Observable<BaseResult> delMsg(@Query("megid") String megid);

    /**
     * Sends the new mobile number together with the verification code received for it.
     */
    @GET("appservice/app/updateMobile")
    Observable<BaseResult> updateMobile(@Query("mobile") String mobile, @Query("codenum") String code);

    /**
     * 查询消息
     */
    @POST("appservice/appec/queryMsg")
    Observable<BaseDataResult<MsgBean>> queryMsg(@Body RequestBody body);

    /**
     * isRegister?
     *
     * @param idno
     * @return
     */
    @GET("appservice/app/open/checkreal")
    Observable<BaseDataResult<UserBean>> isRegister(@Query("idno") String idno);

    /**
     * 修改密码
     * @param body
     * @return
     */
    @POST("appservice/app/updatePassword")
    Observable<BaseResult> updatePassword(@Body RequestBody body);

    /**
     * 注销
     * @param body
     * @return
     */
    @POST("appservice/app/open/unsubscribe")
    Observable<BaseResult> unsubscribe(@Body RequestBody body);

    @POST("appservice/app/open/register")
    Observable<BaseDataResult<UserBean>> register(@Body RequestBody body);

    @POST("appservice/appec/updateMsg")
    Observable<BaseDataResult<MsgBean>> updateMsg(@Body RequestBody body);
}

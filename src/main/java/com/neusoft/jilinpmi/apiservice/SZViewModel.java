/*
 * Wraps backend calls in methods that build an ApiService from RetrofitUtils, run the request off
 * the main thread, and return the outcome to the screen through a fresh LiveData. Replies are
 * judged in two steps: first getCode() of the envelope, then the business code inside
 * getBusData(), where the string "0" means success. Most failures become null, an empty string, 1
 * (2 in getArea) or a passed-through 41, often with a toast or a CommonDialog showing the message.
 * Some calls read StoreUtils state: the stored area, the certify id and the user info. register
 * and both logins share the userInfo field, and zxzh and zx share the zxzh field.
 */
package com.neusoft.jilinpmi.apiservice;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.neusoft.jilinpmi.application.SZApplication;
import com.neusoft.jilinpmi.base.BaseDataResult;
import com.neusoft.jilinpmi.base.BaseResult;
import com.neusoft.jilinpmi.base.MsgBean;
import com.neusoft.jilinpmi.index.bean.AreaBean;
import com.neusoft.jilinpmi.index.bean.EcStateBean;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.user.bean.UpdateBean;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.user.bean.VerifyBean;
import com.neusoft.jilinpmi.utils.AppUtils;
import com.neusoft.jilinpmi.utils.RetrofitUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.CommonDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LiveData objects are created with no initial value, so an observer attached right after a
 * call sees nothing until the reply is handled on the main thread.
 */
public class SZViewModel extends ViewModel {


    /**
     * Each result field gets a new MutableLiveData every time its method runs, so a new observer
     * never receives the previous call's value at once. The response callbacks read the field when
     * the reply arrives, not the instance the method returned. If the same method runs again
     * before the first reply comes back, that earlier reply is posted into the newer LiveData, and
     * the first LiveData gets nothing.
     */
    private MutableLiveData<UpdateBean.UpdateInfo> updateInfo;
    /**
     * Status from getArea: 1 after the area list has been stored, 2 on any failure. This is not
     * the 0-for-success scheme that most other Integer fields use.
     */
    private MutableLiveData<Integer> insuplc;
    private MutableLiveData<List<MenuBean.AppMenu>> appMenu;
    private MutableLiveData<EcStateBean.EcStateInfo> ecStateInfo;
    /**
     * Carries three kinds of string from getChnlEcUrl: the data on success, the business message
     * on business failure, or the literal "41". It is null for other envelope codes, so an
     * observer has to tell the strings apart by their content.
     */
    private MutableLiveData<String> chnlEcUrl;
    /**
     * Holds the raw reply of getCodePage with no status check; a failed request posts nothing.
     */
    private MutableLiveData<BaseResult> codeUrl;
    /**
     * Raw reply of getEcResout, or null when the request itself fails.
     */
    private MutableLiveData<BaseDataResult<UserBean>> updateEcState;
    private MutableLiveData<String> rxAuthPage;
    /**
     * Besides the auth code, this can hold "41", null, or the text of a request exception written
     * by onError.
     */
    private MutableLiveData<String> authCodeByUserInfo;
    //获取跳转url
    private MutableLiveData<BaseResult> accessCode;
    //验证是否已经注册
    private MutableLiveData<Integer> isRegister;
    //活体认证
    private MutableLiveData<String> verificationInfo;
    /**
     * A VerifyBean parsed from the text of the reply data; null on every failure path.
     */
    private MutableLiveData<VerifyBean> faceVerify;
    //注册
    private MutableLiveData<UserBean.UserInfo> userInfo;
    private MutableLiveData<Integer> updatePassword;
    /**
     * Shared by zxzh (the credential check) and zx, and whichever ran last owns it. A zxzh reply
     * still pending when zx starts is posted into zx's LiveData.
     */
    private MutableLiveData<Integer> zxzh;
    private MutableLiveData<Integer> getVerifyCode;
    private MutableLiveData<Integer> updateMobile;
    /**
     * Payload from getQrCode on success, "41" for that envelope code, otherwise null.
     */
    private MutableLiveData<String> authQrCode;
    private MutableLiveData<List<MsgBean.MsgInfo>> orderMsg;
    private MutableLiveData<Integer> updateMsg;
    private MutableLiveData<Integer> readMessage;
    private MutableLiveData<Integer> delMessage;
    /**
     * Holds only whether the getParticInfo query succeeded (0) or not (1); the returned data is
     * not kept.
     */
    private MutableLiveData<Integer> cbinfo;
    /**
     * The requests that show a dialog on the caller's Context, disposed when the screen's ViewModel
     * is cleared so that no reply reaches a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared() {
        // clear() disposes every subscription added so far but leaves the container open, unlike
        // dispose(), so later calls can still add to it. Requests that never registered their
        // Disposable keep running and may still set their LiveData after this.
        disposables.clear();
    }

    /**
     * Asks the server about updates for the installed version name. It posts the update info on
     * success and null when the business code is not "0". It posts nothing when the envelope code
     * is nonzero or the request fails; those two cases only toast.
     */
    public LiveData<UpdateBean.UpdateInfo> getUpdateInfo() {
        updateInfo = new MutableLiveData<>();
        // A service proxy is created on each call from the Retrofit instance RetrofitUtils returns
        // for Constants.BASE_URL; every method below does the same.
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        // The application Context is used, so this call needs no screen Context.
        String verName = AppUtils.getVerName(SZApplication.getContext());
        // subscribeOn runs the request on a new thread, and observeOn moves the callbacks to the
        // main thread, which LiveData.setValue requires because it throws on any other thread. The
        // Disposable from onSubscribe is not kept, so onCleared does not stop this request.
        apiService.getUpdateInfo(verName).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UpdateBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<UpdateBean> dataResult) {
                        // The envelope code is checked first; the business code is only read when
                        // it is 0.
                        if (dataResult.getCode() == 0) {
                            // With envelope code 0 the reply has to carry busData, because
                            // getBusData() is dereferenced directly. Writing "0".equals(...) lets
                            // a null business code count as failure instead of throwing.
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                updateInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                // Unlike most methods here, a business failure posts null without
                                // a toast.
                                updateInfo.setValue(null);
                            }
                        } else {
                            // No value is set here, so the observer keeps waiting and only the
                            // toast reports the envelope error.
                            ToastUtils.makeText(dataResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Throwable.toString() gives the exception class name followed by its
                        // message, and that is what the user sees.
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return updateInfo;
    }

    /*获取开通区域列表*/
    public LiveData<Integer> getArea() {
        // Loads the list of areas and stores it with StoreUtils.setAreaList instead of passing it
        // through the LiveData. Observers learn only 1 (stored) or 2 (failed).
        insuplc = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getArea().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<AreaBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<AreaBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                // The list is stored before 1 is posted, so an observer that
                                // reacts to 1 already finds it in StoreUtils.
                                StoreUtils.setAreaList(dataResult.getBusData().getData());
                                insuplc.setValue(1);
                            } else {
                                // Business failure posts 2 and toasts the business message.
                                insuplc.setValue(2);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }

                        } else {
                            insuplc.setValue(2);
                            ToastUtils.makeText(dataResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures post 2 without a toast, unlike the two reply branches
                        // above.
                        insuplc.setValue(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return insuplc;
    }

    /*获取应用入口列表*/
    public LiveData<List<MenuBean.AppMenu>> getAppMenu() {
        // Fetches the app menu for the current area and posts the list, or null for any failure.
        appMenu = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        // Area id used when StoreUtils holds no area; getAreaInfo() overrides it whenever it
        // returns non-null.
        String areaId = "229900";
        if (StoreUtils.getAreaInfo() != null) {
            areaId = StoreUtils.getAreaInfo().getId();
        }
        // For example, with no stored area the menu is requested for "229900"; once StoreUtils
        // holds an area, it is requested for that area's getId().
        apiService.getAppMenu(areaId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<MenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<MenuBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                appMenu.setValue(dataResult.getBusData().getData());
                            } else {
                                // Every failure path posts null, so the observer can treat null as
                                // "no menu". The business and envelope paths also toast the server
                                // message.
                                appMenu.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }

                        } else {
                            appMenu.setValue(null);
                            ToastUtils.makeText(dataResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request errors post null and toast the exception's class name and
                        // message.
                        appMenu.setValue(null);
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return appMenu;
    }

    /*查询用户激活状态*/
    public LiveData<EcStateBean.EcStateInfo> getEcState(Context context) {
        // Queries the activation state. Success posts the data and envelope code 41 posts null. A
        // business failure or any other envelope code opens a dialog on the given context and
        // posts nothing, and a request error only toasts.
        ecStateInfo = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getEcState().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<EcStateBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseDataResult<EcStateBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                ecStateInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                // The dialog is built on the caller's context as a single-button
                                // dialog with the confirm text on the negative button. Nothing is
                                // posted, so the observer gets no value for this case.
                                new CommonDialog(context).setMessage(dataResult.getBusData().getBusMsg()).setTitle("激活提示").setNegtive("确定").setSingle(true).show();
                            }
                        } else {
                            // 41 is the only envelope code turned into a value here. null
                            // therefore comes from this branch, unless the success branch receives
                            // null data from the server.
                            if (41 == dataResult.getCode()) {
                                ecStateInfo.setValue(null);
                            } else {
                                new CommonDialog(context).setMessage(dataResult.getMsg()).setTitle("激活提示").setNegtive("确定").setSingle(true).show();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return ecStateInfo;
    }

    /*人脸授权激活*/
    public LiveData<String> getChnlEcUrl(String base64, Context context) {
        // Sends a face image as base64 in a JSON body under imgbase64 and reports every outcome as
        // one String.
        chnlEcUrl = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a null base64
            // sends an empty object rather than a null field.
            jsonObj.put("imgbase64", base64);
        } catch (JSONException e) {
            // The catch only logs, and the body is then built from whatever keys were added before
            // the exception.
            e.printStackTrace();
        }
        // OkHttp encodes the JSON text with the charset named in the media type, UTF-8 here.
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getChnlEcUrl(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onNext(BaseResult baseDataResult) {
                        if (baseDataResult.getCode() == 0) {
                            if ("0".equals(baseDataResult.getBusData().getBusCode())) {
                                // getData() is turned into text with toString(), so the observer
                                // receives its string form whatever type the converter produced.
                                chnlEcUrl.setValue(baseDataResult.getBusData().getData().toString());
                            } else {
                                // The business message goes into the same LiveData as the success
                                // data, so the observer cannot tell them apart by type.
                                chnlEcUrl.setValue(baseDataResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == baseDataResult.getCode()) {
                                // The code is passed as the literal string "41" so the observer
                                // can react to it. Other envelope codes post null and also show a
                                // dialog.
                                chnlEcUrl.setValue("41");
                            } else {
                                chnlEcUrl.setValue(null);
                                new CommonDialog(context).setMessage(baseDataResult.getMsg()).setTitle("激活提示").setNegtive("确定").setSingle(true).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures only toast; nothing is posted.
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return chnlEcUrl;
    }

    public LiveData<BaseResult> getCodePage(String code) {
        // Sends the code as given and passes the whole reply to the observer, which does every
        // status check itself. A failed request posts nothing and only toasts.
        codeUrl = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getCodePage(code).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        codeUrl.setValue(baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return codeUrl;
    }

    public LiveData<BaseDataResult<UserBean>> getEcResout() {
        // Posts the full reply unchecked, or null when the request fails. null therefore means a
        // request error, and any other value must be inspected by the observer.
        updateEcState = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getEcResout().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> baseResult) {
                        updateEcState.setValue(baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateEcState.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return updateEcState;
    }

    /*获取跳转url*/
    public LiveData<BaseResult> getAccessCode() {
        // Uses the same area fallback as getAppMenu but reads the stored area only once into a
        // local. The whole reply goes to the observer unchecked.
        accessCode = new MutableLiveData<>();
        String areaId = "229900";
        AreaBean.AreaInfo areaInfo = StoreUtils.getAreaInfo();
        if (areaInfo != null) {
            areaId = areaInfo.getId();
        }
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getAccessCode(areaId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        accessCode.setValue(baseResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request posts null and toasts the exception text.
                        accessCode.setValue(null);
                        ToastUtils.makeText(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return accessCode;
    }

    public LiveData<Integer> isRegister(String idCard) {
        // Posts 0 when the business code is "0" and 1 for every other outcome, including a failed
        // request. The server message is toasted for both reply failures; request failures are
        // silent.
        isRegister = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.isRegister(idCard).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                isRegister.setValue(0);
                            } else {
                                isRegister.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            isRegister.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isRegister.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return isRegister;
    }

    public LiveData<String> getCertifyId(String idCard, String userName) {
        // Requests a certification id for a face check from an ID-card number and name, and posts
        // it as a string. Every failure posts an empty string, so observers test for emptiness
        // rather than null. The id is only posted here, not stored in StoreUtils.
        verificationInfo = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            // cert_type is a fixed value; only the number and name vary between calls.
            jsonObj.put("cert_type", "IDENTITY_CARD");
            jsonObj.put("cert_no", idCard);
            jsonObj.put("cert_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());

        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getCertifyId(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult baseDataResult) {
                        if (baseDataResult.getCode() == 0) {
                            if ("0".equals(baseDataResult.getBusData().getBusCode())) {
                                verificationInfo.setValue(baseDataResult.getBusData().getData().toString());
                            } else {
                                verificationInfo.setValue("");
                                // A fixed message is toasted here instead of the server's business
                                // message.
                                ToastUtils.makeText("无法进行人脸识别，请确认身份信息是否正确。");

                            }
                        } else {
                            ToastUtils.makeText(baseDataResult.getMsg());
                            verificationInfo.setValue("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures post the empty string without a toast.
                        verificationInfo.setValue("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return verificationInfo;
    }

    /*人脸验证*/
    public LiveData<VerifyBean> faceVerify(String base64, String idCard) {
        // Sends the certify id currently held in StoreUtils together with the photo and the ID
        // number. Because getCertifyId above only posts its id, the id this request needs has to
        // be in StoreUtils before this method runs.
        faceVerify = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("certify_id", StoreUtils.getCertifyId());
            jsonObj.put("need_alive_photo", base64);
            jsonObj.put("certno", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.faceVerify(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult baseDataResult) {
                        if (baseDataResult.getCode() == 0) {
                            if ("0".equals(baseDataResult.getBusData().getBusCode())) {
                                // The reply data is converted to text and parsed by Gson into a
                                // VerifyBean. Gson throws JsonSyntaxException when the text is not
                                // valid JSON.
                                String data = baseDataResult.getBusData().getData().toString();
                                Gson gson = new Gson();
                                VerifyBean verifyBean = gson.fromJson(data, VerifyBean.class);
                                faceVerify.setValue(verifyBean);
                            } else {
                                // Business and envelope failures post null and toast the server
                                // message; request errors post null silently.
                                faceVerify.setValue(null);
                                ToastUtils.makeText(baseDataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(baseDataResult.getMsg());
                            faceVerify.setValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        faceVerify.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return faceVerify;
    }

    //用户注册
    public LiveData<UserBean.UserInfo> register(String idCard, String userName, String password) {
        // Writes the shared userInfo field, which loginByPassword and loginByFace also replace. A
        // reply still pending from one of them when another starts is posted into the newer
        // LiveData.
        userInfo = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("idcode", idCard);
            jsonObj.put("name", userName);
            jsonObj.put("password", password);
            // password2 receives the same value as password, so the two fields always match in
            // this request.
            jsonObj.put("password2", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.register(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                // The user info is only posted; nothing is saved to StoreUtils
                                // here.
                                userInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                userInfo.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            userInfo.setValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        userInfo.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return userInfo;
    }


    /*密码登陆*/
    public LiveData<UserBean.UserInfo> loginByPassword(String idCard, String password) {
        // Sends idcode and password, and posts the user info on success. Every failure posts null,
        // with the server message toasted except when the request itself fails.
        userInfo = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("idcode", idCard);
            jsonObj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.loginByPassword(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                userInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                userInfo.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            userInfo.setValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        userInfo.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return userInfo;
    }

    /*人脸识别登陆*/
    public LiveData<UserBean.UserInfo> loginByFace(String idCard, Context context) {
        // Sends only the ID number under personNo; no image goes into this body. Failures post
        // null as in the password login, but the two reply failures open a dialog on the given
        // context instead of a toast.
        userInfo = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("personNo", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.loginByFace(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                userInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                userInfo.setValue(null);
                                CommonDialog dialog = new CommonDialog(context);
                                String busMsg = dataResult.getBusData().getBusMsg();
                                // The server's short comparison-failed text is replaced by a
                                // longer hint that asks the user to log in in person and check the
                                // ID number. Other business messages are shown as sent.
                                if ("比对失败".equals(busMsg)) {
                                    busMsg = "人脸识别比对失败，请确保本人登录或检查身份证号码是否正确！";
                                }
                                // Both button callbacks only dismiss the dialog, whichever button
                                // CommonDialog shows.
                                dialog.setMessage(busMsg).setTitle("登录提示").setNegtive("确定").setSingle(true)
                                        .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // dialog is an effectively final local, which is
                                                // what allows the anonymous listener to refer to it.
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // Envelope errors get the same dialog, showing the envelope message
                            // with no text swap.
                            userInfo.setValue(null);
                            CommonDialog dialog = new CommonDialog(context);
                            dialog.setMessage(dataResult.getMsg()).setTitle("登录提示").setNegtive("确定").setSingle(true)
                                    .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onNegtiveClick() {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures post null with no dialog or toast.
                        userInfo.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return userInfo;
    }

    /*重置密码*/
    public LiveData<Integer> updatePassword(String password) {
        // Sets a new password, sending it as both password and password2. Posts 0 on success, 1 on
        // business failure or request error, and 41 for that envelope code. Other envelope codes
        // only toast and post nothing.
        updatePassword = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("password", password);
            jsonObj.put("password2", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.updatePassword(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                updatePassword.setValue(0);
                            } else {
                                updatePassword.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == dataResult.getCode()) {
                                // 41 is handed to the observer unchanged instead of being folded
                                // into 1.
                                updatePassword.setValue(41);
                            } else {
                                ToastUtils.makeText(dataResult.getMsg());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        updatePassword.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return updatePassword;
    }

    /*注销账号：校验账号密码*/
    public LiveData<Integer> zxzh(String account, String password) {
        // Checks the account and password by calling the loginByPassword endpoint with the same
        // idcode and password keys. Only 0 or 1 is posted; the returned user data is dropped, so
        // userInfo and StoreUtils stay untouched.
        zxzh = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObjs = new JSONObject();
        try {
            jsonObjs.put("idcode", account);
            jsonObjs.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody bodys = RequestBody.create(MediaType.parse(mediaType), jsonObjs.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.loginByPassword(bodys).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseDataResult<UserBean> userBeanBaseDataResult) {
                        if (userBeanBaseDataResult.getCode() == 0) {
                            if ("0".equals(userBeanBaseDataResult.getBusData().getBusCode())) {
                                zxzh.setValue(0);
                            } else {
                                zxzh.setValue(1);
                                // A fixed message replaces the server's. The business branch ends
                                // with two exclamation marks and the envelope branch with three,
                                // which tells the two branches apart on screen.
                                ToastUtils.makeText("账号密码错误请输入正确的信息!!");
                            }
                        } else {
                            ToastUtils.makeText("账号密码错误请输入正确的信息!!!");
                            zxzh.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures post 1 without a toast.
                        zxzh.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return zxzh;
    }

    /**
     * Gets its own LiveData (kept in the zxzh field): reusing the password check's one would hand
     * its stale 0 to a new observer at once, before the server answered. Integer results follow the
     * same scheme as updatePassword: 0 success, 1 business failure or error, 41 passed through.
     */
    public LiveData<Integer> zx(String account, String password) {
        zxzh = new MutableLiveData<>();
        //调用接口注销账号
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObjs = new JSONObject();
        try {
            // This endpoint takes the account under acc, not under idcode as in zxzh.
            jsonObjs.put("acc", account);
            jsonObjs.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody bodys = RequestBody.create(MediaType.parse(mediaType), jsonObjs.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.unsubscribe(bodys).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Logs the code, message and data to standard output; the busData null
                        // check guards only this log line.
                        System.out.println("baseResult: " + baseResult.getCode() + "----" + baseResult.getMsg() + "---" + (baseResult.getBusData() == null ? null : baseResult.getBusData().getData()));
                        if (baseResult.getCode() == 0) {
                            if ("0".equals(baseResult.getBusData().getBusCode())) {
                                zxzh.setValue(0);
                            } else {
                                zxzh.setValue(1);
                                ToastUtils.makeText(baseResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == baseResult.getCode()) {
                                zxzh.setValue(41);
                            } else {
                                // Other envelope codes only toast; nothing is posted.
                                ToastUtils.makeText(baseResult.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        zxzh.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return zxzh;
    }

    public LiveData<Integer> getVerifyCode(String mobile) {
        // Asks for a verification code for the given mobile number. The number is handed straight
        // to ApiService and no JSON body is built. Posts 0 on success and 1 on any failure.
        getVerifyCode = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getVerifyCode(mobile).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                getVerifyCode.setValue(0);
                            } else {
                                getVerifyCode.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());

                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            getVerifyCode.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getVerifyCode.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return getVerifyCode;
    }

    public LiveData<Integer> updateMobile(String mobile, String code) {
        // Sends the mobile number and code as plain arguments. Posts 0 on success, 41 for that
        // envelope code, and 1 for a business failure, any other envelope code or a request error.
        updateMobile = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.updateMobile(mobile, code).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                updateMobile.setValue(0);
                            } else {
                                updateMobile.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == dataResult.getCode()) {
                                updateMobile.setValue(41);
                            } else {
                                ToastUtils.makeText(dataResult.getMsg());
                                updateMobile.setValue(1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateMobile.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return updateMobile;
    }

    /*申请授权接口*/
    public LiveData<String> getQrCode(String qrCode) {
        // Sends qrCode as given. The reply is typed BaseResult<String>, so getData() is already
        // the String posted on success. Failures post null, except envelope 41, which is posted as
        // "41".
        authQrCode = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getQrCode(qrCode).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult<String> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                authQrCode.setValue(dataResult.getBusData().getData());
                            } else {
                                authQrCode.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == dataResult.getCode()) {
                                authQrCode.setValue("41");
                            } else {
                                ToastUtils.makeText(dataResult.getMsg());
                                authQrCode.setValue(null);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        authQrCode.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return authQrCode;
    }

    /*查询消息*/
    public LiveData<List<MsgBean.MsgInfo>> queryMsg(String type) {
        // Sends type under orderState in a JSON body. Posts the message list on success and null
        // on any failure.
        orderMsg = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("orderState", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.queryMsg(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<MsgBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseDataResult<MsgBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                // The list is posted as returned. An empty list still means
                                // success, while null comes from a failure branch unless the
                                // server sent no list.
                                orderMsg.setValue(dataResult.getBusData().getData());
                            } else {
                                orderMsg.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            orderMsg.setValue(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        orderMsg.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return orderMsg;
    }

    /*修改消息状态*/
    public LiveData<Integer> updateMsg(String rid) {
        // Sends rid in a JSON body. The reply is typed like queryMsg's, but only its status is
        // used: 0 on success, 1 on any failure.
        updateMsg = new MutableLiveData<>();
        String mediaType = "application/json; charset=utf-8";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), jsonObj.toString());
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.updateMsg(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseDataResult<MsgBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        
                    }

                    @Override
                    public void onNext(BaseDataResult<MsgBean> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                updateMsg.setValue(0);
                            } else {
                                updateMsg.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            updateMsg.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateMsg.setValue(1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return updateMsg;
    }

    /*设置为已读消息*/
    public LiveData<Integer> setReadMsg(String ridStr) {
        // ridStr is passed unchanged to ApiService.setRead and no body is built. Posts 0 on
        // success and 1 on any failure, toasting only for the two reply failures.
        readMessage = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.setRead(ridStr).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                readMessage.setValue(0);
                            } else {
                                readMessage.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            readMessage.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        readMessage.setValue(1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return readMessage;
    }

    /*删除消息*/
    public LiveData<Integer> delMessage(String ridStr) {
        // Same shape as setReadMsg but calls delMsg. Its own field keeps read and delete results
        // from mixing.
        delMessage = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.delMsg(ridStr).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                delMessage.setValue(0);
                            } else {
                                delMessage.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            delMessage.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        delMessage.setValue(1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return delMessage;
    }

    /*查询参保信息*/
    public LiveData<Integer> getParticInfo() {
        // Takes no arguments. Only success or failure reaches the observer, as 0 or 1, and the
        // reply data is discarded.
        cbinfo = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getParticInfo().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                cbinfo.setValue(0);
                            } else {
                                cbinfo.setValue(1);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            cbinfo.setValue(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cbinfo.setValue(1);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return cbinfo;
    }

    /*获取跳转链接*/
    public LiveData<String> getRxAuthPage() {
        // Sends the auth code of the stored user, so StoreUtils.getUserInfo() has to return a
        // user. A null there throws NullPointerException on the calling thread before the request
        // starts and before any LiveData is returned.
        rxAuthPage = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getRxAuthPage(StoreUtils.getUserInfo().getAuthcode()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult<String> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                // On success the String payload is posted. Both failure kinds and
                                // request errors post null, and request errors alone skip the
                                // toast.
                                rxAuthPage.setValue(dataResult.getBusData().getData());
                            } else {
                                rxAuthPage.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            ToastUtils.makeText(dataResult.getMsg());
                            rxAuthPage.setValue(null);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        rxAuthPage.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return rxAuthPage;
    }

    public LiveData<String> getAuthCodeByUserInfo() {
        // Fetches an auth code with no arguments and posts it as a String. Failures post null, and
        // envelope 41 posts "41".
        authCodeByUserInfo = new MutableLiveData<>();
        ApiService apiService = RetrofitUtils.getRetrofit(Constants.BASE_URL).create(ApiService.class);
        apiService.getAuthCodeByUserInfo().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult<String> dataResult) {
                        if (dataResult.getCode() == 0) {
                            if ("0".equals(dataResult.getBusData().getBusCode())) {
                                authCodeByUserInfo.setValue(dataResult.getBusData().getData());
                            } else {
                                authCodeByUserInfo.setValue(null);
                                ToastUtils.makeText(dataResult.getBusData().getBusMsg());
                            }
                        } else {
                            if (41 == dataResult.getCode()) {
                                authCodeByUserInfo.setValue("41");
                            } else {
                                ToastUtils.makeText(dataResult.getMsg());
                                authCodeByUserInfo.setValue(null);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request errors post the exception's toString() into the same LiveData
                        // that carries the auth code. An observer therefore receives error text
                        // where a code is expected unless it checks for it.
                        authCodeByUserInfo.setValue(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return authCodeByUserInfo;
    }
}

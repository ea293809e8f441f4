/*
 * Runs a face-verification flow and then shows the result page from the server in a bridged web
 * view, while watching for screenshots. onCreate first sets up screenshot detection, then initView
 * builds the verification service and view model. Once camera permission is held, it fetches a
 * certify id, runs the SDK face check and queries its outcome with "N". Depending on the stored
 * authcode and the server's authorization state, it then loads the code page or opens
 * XieYiActivity. An OK result from XieYiActivity starts a second round, queried with "Y_O", whose
 * live photo requests an activation address. Every server reply arrives as LiveData observed with
 * this activity as owner, and code 41 leads to LoginActivity.
 */
package com.neusoft.jilinpmi.index.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.base.BaseDataResult;
import com.neusoft.jilinpmi.base.BaseResult;
import com.neusoft.jilinpmi.index.bean.EcStateBean;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.user.bean.VerifyBean;
import com.neusoft.jilinpmi.utils.StatusBarUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.CommonDialog;
import com.neusoft.jilinpmi.widget.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CardActivity extends AppCompatActivity {
    private ImageView ivBack;
    private BridgeWebView webView;
    /**
     * Face-verification service built in initView; both realStartFaceVerify overloads need it to
     * exist.
     */
    private IService mService;
    private SZViewModel viewModel;
    private LoadingDialog loadingDialog;

    /**
     * Stays null until initScreenshotObserver runs; onDestroy unregisters it only when it is
     * non-null.
     */
    private ScreenshotObserver screenshotObserver;
    /**
     * Kept distinct from the camera request code 1 and from REQUEST_PERMISSION_READ_PHONE_STATE
     * (5), so onRequestPermissionsResult can tell the three replies apart.
     */
    private static final int READ_MEDIA_IMAGES_REQUEST = 1001;


    /**
     * If the permission is already granted, the observer is registered at once. Otherwise
     * registration waits for the READ_MEDIA_IMAGES_REQUEST reply in onRequestPermissionsResult.
     */
    private void checkMediaPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    READ_MEDIA_IMAGES_REQUEST);
        } else {
            initScreenshotObserver();
        }
    }

    private void initScreenshotObserver() {
        // Because the handler is on the main looper, onChange and the query in
        // checkLatestScreenshot run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        screenshotObserver = new ScreenshotObserver(handler, () -> {
            runOnUiThread(() -> showForbidDialog());
        });

        // Passing true for notifyForDescendants means a change to any single image URI under the
        // collection also triggers the observer.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                screenshotObserver
        );
    }

    /**
     * An inner, non-static class, so it can call the activity's getContentResolver and
     * deleteScreenshotFile directly.
     */
    private class ScreenshotObserver extends ContentObserver {
        private final Runnable onScreenshotDetected;

        public ScreenshotObserver(Handler handler, Runnable onScreenshotDetected) {
            super(handler);
            this.onScreenshotDetected = onScreenshotDetected;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is ignored; every change notice re-examines only the newest image.
            checkLatestScreenshot();
        }

        private void checkLatestScreenshot() {
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.WIDTH,  // 图片宽度
                    MediaStore.Images.Media.HEIGHT  // 图片高度
            };

            // Sorting by DATE_ADDED descending makes moveToFirst land on the most recently added
            // image.
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    sortOrder
            );

            if (cursor != null) {
                try {
                    // Only the first row is read, so an older image is never re-checked on a later
                    // change.
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));

                        // DATE_ADDED is stored in seconds, so the millisecond clock is divided by
                        // 1000 first. For example, an image added at 1000 with a current time of
                        // 1007 gives 7, which is within the 10-second window.
                        long currentTime = System.currentTimeMillis() / 1000;

                        // 1. 路径特征检测（主要检测）
                        boolean isPathScreenshot = path != null &&
                                path.toLowerCase().contains("screenshot");

                        // 2. 时间窗口检测
                        boolean isRecentImage = (currentTime - dateAdded) <= 10;  // 10秒内

                        // 3. 比例检测
                        boolean isRatioValid = isReasonableScreenRatio(width, height);

                        // All three tests must pass. A recent 1080x1920 image whose path contains
                        // "screenshot" has a ratio of about 1.78 and passes. A 1080x2400 image has
                        // a ratio of about 2.22, exceeds 2.2, and is left alone. A path that fails
                        // the test is never deleted, and a null path never reaches
                        // deleteScreenshotFile.
                        if (isPathScreenshot && isRecentImage && isRatioValid) {
                            // 4. 删除截图文件
                            deleteScreenshotFile(path);

                            // 5. 触发回调
                            onScreenshotDetected.run();
                        }
                    }
                } finally {
                    // Runs in finally, so the cursor is closed even if getColumnIndexOrThrow
                    // throws for a missing column.
                    cursor.close();
                }
            }
        }

        private boolean isReasonableScreenRatio(int width, int height) {
            // Rejects zero or negative sizes before the division, so an image without size
            // metadata gives false rather than dividing by zero.
            if (width <= 0 || height <= 0) return false;

            // 计算宽高比（不区分方向）
            float ratio = (float) Math.max(width, height) / Math.min(width, height);

            // 允许范围：1.5（3:2）到 2.2
            return ratio >= 1.5f && ratio <= 2.2f;
        }
    }

    private void showForbidDialog() {
        // Not cancelable, so it closes only through its button. Each detected screenshot opens a
        // new dialog.
        new AlertDialog.Builder(this)
                .setTitle("禁止截屏")
                .setMessage("当前页面禁止截屏，已检测到截屏操作，截屏图片已被删除！！！")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确认", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    private void deleteScreenshotFile(String path) {
        // Any exception while deleting is printed and swallowed, so the observer keeps running.
        // The media-scanner broadcast is sent only when delete returns true.
        try {
            File screenshotFile = new File(path);
            if (screenshotFile.exists()) {
                if (screenshotFile.delete()) {
                    // 通知系统文件已删除
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(screenshotFile)
                    ));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        // Screenshot detection is set up before initView and does not depend on the verification
        // flow's outcome.
        checkMediaPermission();
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        //设置状态栏黑底白字
        StatusBarUtils.setStatusBarDarkTheme(this, false);
        initView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    protected void initView(){
        // Built before any permission request, so the service exists whichever path later reaches
        // realStartFaceVerify.
        mService = ServiceFactory.create(this).build();
        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);

        webView = findViewById(R.id.webview);

        ivBack = findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Any SSL certificate error cancels the load of that page. The other overrides only call
        // super.
        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时停止加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows geolocation for every origin that asks. retain is false, so the grant is
                // not remembered and the prompt comes back on the next request.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        //添加摄像权限
        if (ActivityCompat.checkSelfPermission(CardActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult, which starts getCertifyId2
            // once the camera is granted.
            ActivityCompat.requestPermissions(CardActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // 获取certify_id
            try {
                // The try block catches any exception from getCertifyId2, for example when no user
                // info is stored and getCertno is called on null.
                getCertifyId2();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void getCertifyId2(){
        // First round. The certify id is saved in StoreUtils so the phone-state permission reply
        // can reuse it later. An empty or null id hides the loading dialog and stops the flow
        // without a message.
        showLoading();
        UserBean.UserInfo userInfo = StoreUtils.getUserInfo();
        viewModel.getCertifyId(userInfo.getCertno(), userInfo.getPsnName()).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String certifyId) {
                hideLoading();
                if (!TextUtils.isEmpty(certifyId)){
                    StoreUtils.setCertifyId(certifyId);
                    startFaceVerify(certifyId);
                }
            }
        });
    }

    private void startFaceVerify(String certifyId) {
        // From Android R onward, READ_PHONE_STATE must be held before the SDK starts. If it has to
        // be requested, onRequestPermissionsResult resumes with the certify id stored in
        // StoreUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify(certifyId);
            }
        } else {
            realStartFaceVerify(certifyId);
        }
    }

    private void realStartFaceVerify(String certifyId) {
        Map<String, Object> params = new HashMap<>();
        //设置certifyId，必填参数，用于获取身份校验结果，请参考服务端相关文档进行传入
        params.put("certifyId", certifyId);
        //设置bizCode，必填参数，人脸身份校验场景码，请参考服务端相关文档query传入场景码
        params.put("bizCode", "FACE_SDK");
        // Only a resultStatus of "9000" continues to the server query. Any other status ends the
        // flow with no message.
        mService.startService(params,(result) -> {
            if("9000".equals(result.get("resultStatus"))){
                verificationQuery2();
            }
        });
    }

    private void verificationQuery2() {
        showLoading();
        // Queries the first check with "N". On success, the branch depends on the stored user
        // info. With no authcode, it calls getEcState. With an authcode and isEcState "0", it
        // shows the code page. With isEcState "1", it calls getEcState. Any other isEcState value
        // does nothing. On failure, it shows a toast and closes the activity.
        viewModel.faceVerify("N", "").observe(this, new Observer<VerifyBean>() {
            @Override
            public void onChanged(VerifyBean verifyBean) {
                hideLoading();
                if ("SUCCESS".equals(verifyBean.getCertify_state())){ // 人脸认证通过
                    //第一步
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        getEcState();
                    } else {
                        if ("0".equals(StoreUtils.getUserInfo().getIsEcState())){
                            getCodePage(StoreUtils.getUserInfo().getAuthcode());
                        } else if ("1".equals(StoreUtils.getUserInfo().getIsEcState())){
                            getEcState();
                        }
                    }
                } else {
                    ToastUtils.makeText("人脸认证失败，请重新认证！");
                    finish();
                }
            }
        });
    }

    public void getEcState(){
        // No loading dialog is shown here. A null state sends the user to LoginActivity and closes
        // this activity.
        viewModel.getEcState(this).observe(this, new Observer<EcStateBean.EcStateInfo>() {
            @Override
            public void onChanged(EcStateBean.EcStateInfo ecStateInfo) {
                if (ecStateInfo != null){
                    // In the authorized case, a non-empty linkUrl is loaded. In both sub-cases,
                    // getEcResout runs only while the stored authcode is still empty.
                    if ("1".equals(ecStateInfo.getAuthState())){ // 已授权，直接展码
                        if (TextUtils.isEmpty(ecStateInfo.getLinkUrl())){
                            if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())){
                                getEcResout();
                            }
                        } else {
                            webView.loadUrl(ecStateInfo.getLinkUrl());
                            if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())){
                                getEcResout();
                            }
                        }
                    } else if ("2".equals(ecStateInfo.getAuthState()) || "3".equals(ecStateInfo.getAuthState()) || TextUtils.isEmpty(ecStateInfo.getAuthState())){
                        //跳转到签署页面
                        Intent xieyiIntent = new Intent(CardActivity.this, XieYiActivity.class);
                        xieyiIntent.putExtra("personNo", ecStateInfo.getIdno());
                        xieyiIntent.putExtra("personName", ecStateInfo.getName());
                        xieyiIntent.putExtra("mobile", ecStateInfo.getMobile());
                        // Request code 0 is matched in onActivityResult, which starts the second
                        // round only on RESULT_OK.
                        startActivityForResult(xieyiIntent, 0);
                    }
                } else if (ecStateInfo == null){
                    Intent intent = new Intent(CardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void getChnlEcUrl(String alive_photo){
        showLoading();
        // A reply of "41" goes to LoginActivity. Any reply containing "http" is loaded as an
        // address. Any other non-empty text is shown in a dialog whose positive click closes the
        // activity. An empty reply only hides the loading dialog.
        viewModel.getChnlEcUrl(alive_photo, this).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                hideLoading();
                if (!TextUtils.isEmpty(result)){
                    if ("41".equals(result)){
                        Intent intent = new Intent(CardActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (result.contains("http")){
                            webView.loadUrl(result);
                        } else {
                            //模态弹窗展示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonDialog commonDialog = new CommonDialog(CardActivity.this);
                                    commonDialog
                                            .setMessage(result)
                                            .setTitle("激活提示")
                                            .setNegtive("确定")
                                            .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                                @Override
                                                public void onPositiveClick() {
                                                    finish();
                                                }

                                                @Override
                                                public void onNegtiveClick() {

                                                }
                                            }).setSingle(true).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void getCodePage(String authCode){
        showLoading();
        // Code 0 with busCode "0" loads the string form of the data as an address, provided that
        // string is non-empty. Code 41 goes to LoginActivity. A null result or any other code only
        // hides the loading dialog.
        viewModel.getCodePage(authCode).observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoading();
                if (baseResult != null && baseResult.getCode() == 0){
                    if ("0".equals(baseResult.getBusData().getBusCode())){
                        if (!TextUtils.isEmpty(baseResult.getBusData().getData().toString())){
                            // 已授权：返回时调用方（requestCode 1）继续打开它交来的页面
                            setResult(RESULT_OK, getIntent());
                            webView.loadUrl(baseResult.getBusData().getData().toString());
                        } else {
                            CommonDialog commonDialog = new CommonDialog(CardActivity.this);
                            commonDialog.setMessage("获取医保电子凭证失败，请检查网络或联系管理员！").setTitle("展码提示").setNegtive("确定").setSingle(true).show();
                        }
                    } else if ("500040".equals(baseResult.getBusData().getBusCode())){
                        UserBean.UserInfo userInfo = StoreUtils.getUserInfo();
                        userInfo.setAuthcode(null);
                        userInfo.setIsEcState(null);
                        StoreUtils.setUserInfo(userInfo);
                        getEcState();
                    } else {
                        // Any other busCode shows the server message and closes the activity.
                        ToastUtils.makeText(baseResult.getBusData().getBusMsg());
                        finish();
                    }
                } else if (baseResult != null && 41 == baseResult.getCode()) {
                    Intent intent = new Intent(CardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void showErrorAndFinish(String message) {
        // Either button closes the activity.
        CommonDialog commonDialog = new CommonDialog(CardActivity.this);
        commonDialog
                .setMessage(message)
                .setTitle("提示")
                .setNegtive("确定")
                .setSingle(true)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {
                        finish();
                    }
                }).show();
    }

    private void getEcResout(){
        // Code 0 with busCode "0" and non-null data saves the new authcode and isEcState into the
        // stored user info, then opens the code page with that authcode. Null data does nothing.
        // Another busCode or another code only shows a toast. Code 41 goes to LoginActivity.
        viewModel.getEcResout().observe(this, new Observer<BaseDataResult<UserBean>>() {
            @Override
            public void onChanged(BaseDataResult<UserBean> userBeanBaseDataResult) {
                if (userBeanBaseDataResult.getCode() == 0){
                    if ("0".equals(userBeanBaseDataResult.getBusData().getBusCode())){
                        if (userBeanBaseDataResult.getBusData().getData() != null){
                            UserBean.UserInfo userInfo = StoreUtils.getUserInfo();
                            userInfo.setAuthcode(userBeanBaseDataResult.getBusData().getData().getAuthcode());
                            userInfo.setIsEcState(userBeanBaseDataResult.getBusData().getData().getIsEcState());
                            StoreUtils.setUserInfo(userInfo);

                            getCodePage(userBeanBaseDataResult.getBusData().getData().getAuthcode());
                        }
                    } else {
                        ToastUtils.makeText(userBeanBaseDataResult.getBusData().getBusMsg());
                    }
                } else if (41 == userBeanBaseDataResult.getCode()) {
                    Intent intent = new Intent(CardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.makeText(userBeanBaseDataResult.getMsg());
                }
            }
        });
    }

    /**
     * Shared by both startFaceVerify overloads, so one permission reply serves whichever round
     * asked.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 5;

    /**
     * Second round, started after the signing activity returns OK. It mirrors getCertifyId2 but
     * continues through the no-argument chain, which reads the certify id back from StoreUtils.
     */
    private void getCertifyId(){
        showLoading();
        viewModel.getCertifyId(StoreUtils.getUserInfo().getCertno(), StoreUtils.getUserInfo().getPsnName()).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String certifyId) {
                hideLoading();
                if (!TextUtils.isEmpty(certifyId)){
                    StoreUtils.setCertifyId(certifyId);
                    startFaceVerify();
                }
            }
        });
    }

    private void startFaceVerify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify();
            }
        } else {
            realStartFaceVerify();
        }
    }

    /**
     * Reads the certify id that getCertifyId just saved to StoreUtils.
     */
    private void realStartFaceVerify() {
        Map<String, Object> params = new HashMap<>();
        //设置certifyId，必填参数，用于获取身份校验结果，请参考服务端相关文档进行传入
        params.put("certifyId", StoreUtils.getCertifyId());
        //设置bizCode，必填参数，人脸身份校验场景码，请参考服务端相关文档query传入场景码
        params.put("bizCode", "FACE_SDK");
        mService.startService(params,(result) -> {
            if("9000".equals(result.get("resultStatus"))){
                verificationQuery();
            }
        });
    }

    private void verificationQuery() {
        showLoading();
        // Queries the second check with "Y_O". On success, the live photo is passed to
        // getChnlEcUrl. On failure, it shows a toast but, unlike the first round, leaves the
        // activity open.
        viewModel.faceVerify("Y_O", "").observe(this, new Observer<VerifyBean>() {
            @Override
            public void onChanged(VerifyBean verifyBean) {
                hideLoading();
                if ("SUCCESS".equals(verifyBean.getCertify_state())){
                    //第二步
                    getChnlEcUrl(verifyBean.getAlive_photo());
                } else {
                    ToastUtils.makeText("人脸认证失败，请重新认证！");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: step back through web history, and close only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获取certify_id
                try {
                    getCertifyId2();
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // If the camera is denied, a help dialog appears. Its confirm button asks for the
                // camera again with code 1, which can repeat this dialog. Cancel leaves the page
                // without starting verification.
                new AlertDialog.Builder(this)
                        .setTitle("帮助")
                        .setMessage("请点击\"设置\"-\"应用权限\"-打开所需权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CardActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        })
                        .setNegativeButton("取消",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }
        }
        // Only the first face check asks: the activation's follows it, once the permission is held.
        if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            realStartFaceVerify(StoreUtils.getCertifyId());
        }
        // Both branches register the observer, so it is registered whether or not the permission
        // was granted.
        if (requestCode == READ_MEDIA_IMAGES_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScreenshotObserver();
            } else {
                // 处理权限被拒绝的情况（可选）
                initScreenshotObserver();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from the signing activity starts the second round; any other result
        // leaves the page as it is.
        if (requestCode == 0 && resultCode == RESULT_OK){ // 签署界面返回
            getCertifyId();
        }
    }

    /**
     * One lazily created dialog is shared by every request, so the first hideLoading dismisses it
     * even if another request is still pending.
     */
    public void showLoading(){
        // 显示progressbar
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading(){
        // 隐藏progressbar
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is destroyed before the observer is unregistered; unregistering stops
        // further onChange calls from reaching this finished activity.
        webView.destroy();
        webView = null;

        if (screenshotObserver != null) {
            getContentResolver().unregisterContentObserver(screenshotObserver);
        }
    }
}

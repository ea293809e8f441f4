/*
 * Scans a single QR code with a zxing-android-embedded DecoratedBarcodeView and sends its text to
 * the view model's getQrCode. CaptureManager wraps the view and is forwarded the resume, pause,
 * destroy, saved-state and permission callbacks. The reply decides the next step: open the login
 * screen, open AuthActivity with the returned code, or rearm the scanner for one more single scan.
 * The first two paths close this screen.
 */
package com.neusoft.jilinpmi.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.utils.ToastUtils;

import java.util.List;

/** 扫码登录 */
public class ScanActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    /**
     * Shared by the first decode and by every rearm after a failed lookup.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // decodeSingle fires once. After this callback, no further scan runs unless
            // decodeSingle is called again, and only the null-reply path in getAuthLogin does
            // that.
            if(result != null){
                if(!TextUtils.isEmpty(result.getText())){
                    getAuthLogin(result.getText());
                }else {
                    ToastUtils.makeText("请重新扫码！");
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public String setTitle() {
        return "扫码登录";
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        // Replaces the inherited viewModel with an SZViewModel scoped to this activity, before any
        // scan can call getQrCode.
        viewModel = ViewModelProviders.of(ScanActivity.this).get(SZViewModel.class);

        barcodeView = findViewById(R.id.bv_barcode);
        barcodeView.decodeSingle(barcodeCallback);//只扫一次
        capture = new CaptureManager(this, barcodeView);// 预览画面覆盖,协助管理者
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CaptureManager resumes the barcode view's camera; pause and destroy below release it in
        // step with the activity.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager keep its own state across recreation alongside the activity's.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called; the result goes only to CaptureManager, which makes the camera
        // permission request.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets first claim on key presses; only keys it does not consume reach
        // the default activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * finish removes the scanner from the back stack, so going back from AuthActivity does not
     * return to a stopped scan.
     */
    private void toAuthActivity(String thirdCode){
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("qrCode", thirdCode);
        intent.putExtra("title", "授权登录");
        startActivity(intent);
        finish();
    }

    private void getAuthLogin(String str) {
        showLoading();
        viewModel.getQrCode(str).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hideLoading();

                // A reply of "41" opens the login screen. Any other non-null reply is passed on as
                // the code for AuthActivity. Both paths close this screen, while null shows a toast
                // and scans again.
                if(s != null){
                    // 跳转登录页面
                    if("41".equals(s)){
                        Intent intent = new Intent(ScanActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        toAuthActivity(s);
                    }
                }else{
                    ToastUtils.makeText("解析登录二维码失败！");
                    barcodeView.decodeSingle(barcodeCallback);
                }
            }
        });
    }


}

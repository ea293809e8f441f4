/*
 * Screen for cross-region medical treatment, which routes taps on the filing button or row, the
 * filing-query row and the hotline image according to login and real-name state. A visitor is sent
 * to login, and a logged-in user without an auth code goes to the card screen. A user with an auth
 * code gets the type dialog for filing or the web page for the query. Both addresses come from the
 * first entry of StoreUtils.getYDList, split on commas. onActivityResult resumes the same flow
 * once login or the card screen returns RESULT_OK, and the hotline tap checks the call permission
 * (request code 17) before dialing.
 */
package com.neusoft.jilinpmi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseFragment;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.widget.TpyeDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 异地就医
 */

public class EcdemicFragment extends BaseFragment implements View.OnClickListener {
    private TextView textView;
    private LinearLayout ecdemicRecordLayout;
    private LinearLayout recordQueryLayout;
    private ImageView hotlineImage;
    private Button btnRecord;
    /**
     * Holds the value last passed to the dialog's confirm callback; it starts at -1 until the
     * dialog is first confirmed.
     */
    private int type = -1;
    private List<MenuBean.AppMenu.MenuInfo> ydList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ecdemic;
    }

    @Override
    public void initView() {
        textView = bindView(R.id.tv_name);
        btnRecord = bindView(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        ecdemicRecordLayout = bindView(R.id.ydjyba);
        ecdemicRecordLayout.setOnClickListener(this);
        recordQueryLayout = bindView(R.id.basbcx);
        recordQueryLayout.setOnClickListener(this);
        hotlineImage = bindView(R.id.iv_ywjb);
        hotlineImage.setOnClickListener(this);
        // Must run after textView is bound, because it writes the styled welcome text into it.
        changeTextColor();
    }

    @Override
    public void initData() {

    }

    private void changeTextColor() {
        SpannableString sp = new SpannableString("欢迎使用 吉林省 异地就医掌上大厅");
        // Characters 5 to 7 of the welcome text are tinted blue, since end index 8 is exclusive;
        // if the text changes, these offsets must move with it.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 5, 8,
                SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(sp);
    }

    @Override
    public void onClick(View v) {
        // The filing row and the filing button share one branch, so either tap starts the same
        // flow.
        switch (v.getId()) {
            case R.id.ydjyba:
            case R.id.btn_record:
                // A null URL is passed on purpose: onActivityResult reads an empty url extra as
                // the cue to open the type dialog instead of a page.
                if (isLogin()) {
                    // 已登录
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        // 无实名认证
                        toCardActivity(null, "异地就医", true, false);
                    } else {
                        showDialog();
                    }
                } else {
                    // 游客
                    toLogin(null, "异地就医", true, false);
                }
                break;
            case R.id.basbcx:
                if (isLogin()) {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        // The query address is passed along, so that when login or the card screen
                        // returns, onActivityResult finds a url extra and opens that page
                        // directly.
                        toCardActivity(getBasbcxUrl(), "备案信息查询", true, false);
                    } else {
                        toWebView(getBasbcxUrl(), "备案信息查询", true);
                    }
                } else {
                    toLogin(getBasbcxUrl(), "备案信息查询", true, false);
                }
                break;
            case R.id.iv_ywjb:
                if (!hasPermission()) {
                    // Before Android M there are no runtime permissions, so the call is placed at
                    // once; from M on, the answer arrives in onRequestPermissionsResult under code
                    // 17.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 17);
                    } else {
                        callPhone();
                    }
                } else {
                    callPhone();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The null check must come first, because isValidToken reads the stored user without checking
     * it; a null user, an expired token, an empty name or an empty certificate number each count
     * as logged out.
     */
    private boolean isLogin() {
        if (StoreUtils.getUserInfo() == null // 无对象
                || !isValidToken()  // 有对象-凭证过期
                || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the current time in milliseconds with the stored expiry; an expiry at or before now
     * calls StoreUtils.exit and returns false, so expiry 1000 with now 1000 gives false.
     */
    public static boolean isValidToken() {
        long nowTime = new Date().getTime();
        if (nowTime >= StoreUtils.getUserInfo().getExpire()) {
            StoreUtils.exit();
            return false;
        } else {
            return true;
        }
    }

    private void showDialog() {
        TpyeDialog dialog = new TpyeDialog();
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; the commit runs asynchronously, so the listener set below is in place before the
        // user can confirm.
        getActivity().getSupportFragmentManager().beginTransaction().add(dialog, "type_app").commitAllowingStateLoss();
        dialog.setTypeDialogInterface(new TpyeDialog.TypeDialogInterface() {
            @Override
            public void confirm(int t) {
                type = t;
                List<MenuBean.AppMenu.MenuInfo> list = StoreUtils.getYDList();
                // The first menu entry's URL field holds comma-separated addresses: index 0 opens
                // the employee insurance filing and index 1 the urban-rural resident filing.
                String[] urls = list.get(0).getUrl().split(",");
                String url = null;
                String title = null;
                // Any value other than 0 or 1 leaves url and title null when they reach toWebView.
                if (type == 0) {
                    url = urls[0];
                    title = "职工医保异地备案";
                } else if (1 == type) {
                    url = urls[1];
                    title = "城乡居民医保异地备案";
                }
                toWebView(url, title, true);
            }
        });
    }

    /**
     * 获取备案信息查询url
     */
    public String getBasbcxUrl() {
        List<MenuBean.AppMenu.MenuInfo> list = StoreUtils.getYDList();
        // Takes the first comma-separated address, keeps the part before its first '#' and appends
        // '#/basbcx'; for example, 'a/#/x,b' gives 'a/#/x', the '#' sits at index 2, and the
        // result is 'a/#/basbcx'.
        String str = list.get(0).getUrl().split(",")[0];
        return str.substring(0, str.indexOf("#")) + "#/basbcx";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, a user still lacking an auth code is forwarded to the card screen with the
        // same intent data; otherwise an empty url extra means the filing dialog and a non-empty
        // one means that page.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_LOGIN) {
            if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {// 无实名认证
                toCardActivity(data);
            } else {
                if (TextUtils.isEmpty(data.getExtras().getString("url", null))) {
                    showDialog();
                } else {
                    toWebView(data);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CARD) {
            if (TextUtils.isEmpty(data.getExtras().getString("url", null))) {
                showDialog();
            } else {
                toWebView(data);
            }
        }
    }

    public void callPhone() {
        // ACTION_CALL dials without asking the user to confirm, which is why onClick checks the
        // CALL_PHONE permission first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:043112393");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 判断是否有拨打电话权限
     *
     * @return true 有权限；false没有权限
     */
    private boolean hasPermission() {
        int permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 17 matches the code requested in onClick; a denial, or an empty result when the request
        // was interrupted, places no call.
        if (requestCode == 17) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
            }
        }
    }
}

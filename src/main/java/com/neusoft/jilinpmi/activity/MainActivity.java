/*
 * Hosts the app's bottom tab bar of five items and swaps fragments in one container as four of
 * them are clicked. Each fragment is created the first time its tab is clicked, then hidden and
 * shown rather than rebuilt. The code tab shows no fragment: it opens the login screen, or the
 * card screen when a user is stored, and comes back to the card screen after a successful login.
 * At start it observes update info from SZViewModel and opens an in-app update dialog when a
 * download URL arrives. A popup window handed in from outside blocks all touches while it is
 * showing.
 */
package com.neusoft.jilinpmi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.fragment.EcdemicFragment;
import com.neusoft.jilinpmi.fragment.IndexFragment;
import com.neusoft.jilinpmi.fragment.MedicalFragment;
import com.neusoft.jilinpmi.fragment.MineFragment;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.bean.UpdateBean;
import com.neusoft.jilinpmi.utils.StatusBarUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private SZViewModel viewModel;
    private RelativeLayout tabItemIndex;
    private RelativeLayout tabItemEcdemic;
    private RelativeLayout tabItemCode;
    private RelativeLayout tabItemMedical;
    private RelativeLayout tabItemMine;

    /**
     * Each fragment stays null until its tab is first clicked, and that null is what onClick uses
     * to decide between adding and showing.
     */
    private IndexFragment indexFragment;
    private EcdemicFragment ecdemicFragment;
    private MedicalFragment medicalFragment;
    private MineFragment mineFragment;

    /**
     * While this window is showing, dispatchTouchEvent drops every touch on the activity.
     */
    private PopupWindow popupWindow;

    /**
     * Passing null, or a window that has been dismissed, lets touches through again.
     */
    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments saved by an earlier instance are not restored: the tabs add their own.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarDarkTheme(this, false);

        // initView must run first because it creates viewModel, which initData reads.
        initView();
        initData();
    }

    private void initView() {
        // The ViewModel is scoped to this activity, so the same instance survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);

        tabItemIndex = findViewById(R.id.tab_item_index);
        tabItemIndex.setOnClickListener(this);

        tabItemEcdemic = findViewById(R.id.tab_item_ecdemic);
        tabItemEcdemic.setOnClickListener(this);

        // This tab is never marked selected and shows no fragment; onClick sends it to
        // toLoginCard.
        tabItemCode = findViewById(R.id.tab_item_code);
        tabItemCode.setOnClickListener(this);

        tabItemMedical = findViewById(R.id.tab_item_medical);
        tabItemMedical.setOnClickListener(this);

        tabItemMine = findViewById(R.id.tab_item_mine);
        tabItemMine.setOnClickListener(this);

        // performClick runs onClick, so the index tab starts selected and IndexFragment is added
        // at launch.
        tabItemIndex.performClick();
    }

    /**
     * 检查更新
     */
    public void initData() {
        // The observer is bound to this activity's lifecycle, and every emitted value is checked
        // again, so a second value with a URL would start a second update.
        viewModel.getUpdateInfo().observe(this, new Observer<UpdateBean.UpdateInfo>() {
            @Override
            public void onChanged(UpdateBean.UpdateInfo updateInfo) {
                // A null value or an empty URL means no update; otherwise, for a vsno of 2.1, the
                // title becomes 发现新版本V2.1 and must is passed on unchanged.
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownloadurl()))
                    startUpdate(updateInfo.getDownloadurl(), "发现新版本V" + updateInfo.getVsno(), "", updateInfo.getMust());
            }
        });
    }

    /**
     * Only fragments already created are hidden, since null ones were never added; the caller owns
     * the transaction and must commit it for the hides to apply.
     */
    public void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (indexFragment != null) {
            fragmentTransaction.hide(indexFragment);
        }
        if (ecdemicFragment != null) {
            fragmentTransaction.hide(ecdemicFragment);
        }
        if (medicalFragment != null) {
            fragmentTransaction.hide(medicalFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }

    }

    /**
     * Builds the configuration for the UpdateAppUtils singleton and starts it with update() at the
     * end of the chain.
     */
    private void startUpdate(String downUrl, String updateTitle, String updateContent, String must) {

        UpdateConfig config = new UpdateConfig();
        config.setCheckWifi(true);
        config.setNotifyImgRes(R.mipmap.icon);

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("CUSTOM");
        // Only a must value of exactly "1" picks update_nocancel_dialog; any other value, null
        // included, picks update_dialog, and the constant-first equals keeps null from throwing.
        if ("1".equals(must)) {
            uiConfig.setCustomLayoutId(R.layout.update_nocancel_dialog);
        } else {
            uiConfig.setCustomLayoutId(R.layout.update_dialog);
        }

        UpdateAppUtils
                .getInstance()
                .apkUrl(downUrl)
                .updateTitle(updateTitle)//提示内容
                .updateContent(updateContent)//提示
                .uiConfig(uiConfig)
                .updateConfig(config)
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onDownload(int i) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                })
                .update();

    }

    @Override
    public void onClick(View v) {
        // Each click builds one transaction that first hides every existing fragment, then adds or
        // shows the chosen one, so only one fragment is visible after the commit.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);

        // For each of the four fragment tabs, the first click creates the fragment and adds it;
        // later clicks show the same instance, so its state is kept.
        if (v.getId() == R.id.tab_item_index) {
            // setUnSelected clears the four fragment tabs before this one is marked, leaving
            // exactly one of them selected.
            setUnSelected();
            v.setSelected(true);
            if (indexFragment == null) {
                indexFragment = new IndexFragment();
                fragmentTransaction.add(R.id.fragment_container, indexFragment);
            } else {
                fragmentTransaction.show(indexFragment);
            }
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.tab_item_ecdemic) {
            setUnSelected();
            v.setSelected(true);
            if (ecdemicFragment == null) {
                ecdemicFragment = new EcdemicFragment();
                fragmentTransaction.add(R.id.fragment_container, ecdemicFragment);
            } else {
                fragmentTransaction.show(ecdemicFragment);
            }
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.tab_item_code) {
            // This branch never commits, so the hides queued above are discarded and the current
            // fragment stays visible.
            toLoginCard();
        } else if (v.getId() == R.id.tab_item_medical) {
            setUnSelected();
            v.setSelected(true);
            if (medicalFragment == null) {
                medicalFragment = new MedicalFragment();
                fragmentTransaction.add(R.id.fragment_container, medicalFragment);
            } else {
                fragmentTransaction.show(medicalFragment);
            }
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.tab_item_mine) {
            setUnSelected();
            v.setSelected(true);
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                fragmentTransaction.add(R.id.fragment_container, mineFragment);
            } else {
                fragmentTransaction.show(mineFragment);
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * tabItemCode is left out because it is never marked selected.
     */
    private void setUnSelected() {
        tabItemIndex.setSelected(false);
        tabItemEcdemic.setSelected(false);
        tabItemMedical.setSelected(false);
        tabItemMine.setSelected(false);
    }

    /**
     * The url and title extras are always put as null. With no stored user, LoginActivity opens
     * for a result with request code 0; otherwise CardActivity opens directly.
     */
    private void toLoginCard() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", null);
        bundle.putString("title", null);
        intent.putExtras(bundle);
        if (StoreUtils.getUserInfo() == null) {
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            intent.setClass(this, CardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the popup is showing, returning false without calling super means no view in the
        // activity receives the event.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful login, toLoginCard runs again and checks the stored user a second time:
        // if one was saved, CardActivity opens; if not, the login screen opens again.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            toLoginCard();
        }
    }
}

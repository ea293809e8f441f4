/*
 * Runs the settings screen on top of BaseActivity. initView looks up the rows, shows the cache
 * size read once at startup and the version, and routes clicks to onClick. onClick dispatches
 * three actions. Clearing the cache reports the size read at startup, then shows 0KB. The update
 * check shows a loading state and observes the view model's update info, then passes a download
 * URL to startUpdate, which configures and runs UpdateAppUtils. Exit calls StoreUtils.exit, sets
 * RESULT_OK and finishes, so the calling screen can react.
 */
package com.neusoft.jilinpmi.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.bean.UpdateBean;
import com.neusoft.jilinpmi.utils.AppUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class SettingsActivity extends BaseActivity {

    private Button btnExit;
    private RelativeLayout update,cache;
    private TextView cacheSize, version;
    /**
     * Read once in initView and kept so the toast can say how much was cleared. After a successful
     * clear it is set to 0KB rather than read again.
     */
    private String strCacheSize;

    @Override
    public int setTitleId() {
        return R.string.setting;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        btnExit = findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);

        cache = findViewById(R.id.rl_clear_cache);
        cache.setOnClickListener(this);

        update = findViewById(R.id.rl_update);
        update.setOnClickListener(this);

        cacheSize = findViewById(R.id.tv_cache);
        // This label's clicks reach onClick, but its id matches no branch there, so only
        // super.onClick sees them.
        cacheSize.setOnClickListener(this);
        strCacheSize = AppUtils.getCacheSize();
        cacheSize.setText(strCacheSize);

        version = findViewById(R.id.tv_version);
        version.setOnClickListener(this);
        version.setText("V" + AppUtils.getVerName(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_clear_cache) {
            // The toast and the reset happen only when clearAppCache returns true. On false, the
            // label and strCacheSize keep their old value and no message is shown.
            if (AppUtils.clearAppCache()) {
                // strCacheSize still holds the startup value, for example 2.5MB, so the toast
                // reports 2.5MB before the label changes to 0KB.
                ToastUtils.makeText("您已成功清理" + strCacheSize + "缓存！");
                strCacheSize = "0KB";
                cacheSize.setText(strCacheSize);
            }
        } else if (id == R.id.rl_update) {
            getUpdateInfo();
        } else if (id == R.id.btn_exit) {
            StoreUtils.exit();
            // RESULT_OK is set before finish so the screen that started this one receives it with
            // the result.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void getUpdateInfo() {
        showLoading();
        // The observer is bound to this activity's lifecycle. The loading state is hidden on the
        // first value delivered, whatever it holds.
        viewModel.getUpdateInfo().observe(this, new Observer<UpdateBean.UpdateInfo>() {
            @Override
            public void onChanged(UpdateBean.UpdateInfo updateInfo) {
                hideLoading();
                // A null value means no newer version and shows the up-to-date toast. A non-null
                // value with an empty download URL hides the loading and shows nothing.
                if (updateInfo != null) {
                    if (!TextUtils.isEmpty(updateInfo.getDownloadurl())) {
                        // The title is the fixed text plus V and vsno, so a vsno of 2.1.0 ends the
                        // title with V2.1.0. The content is passed as an empty string.
                        startUpdate(updateInfo.getDownloadurl(), "发现新版本V" + updateInfo.getVsno(), "");
                    }
                } else {
                    ToastUtils.makeText("您已经是最新版本了！");
                }
            }
        });
    }

    // 触发版本检测更新
    private void startUpdate(String url, String title, String content) {
        // Both config objects are created fresh on each call and only handed to UpdateAppUtils.
        // The UI type CUSTOM is paired with the R.layout.update_dialog layout id.
        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setCheckWifi(true);
        updateConfig.setNotifyImgRes(R.mipmap.icon);
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("CUSTOM");
        uiConfig.setCustomLayoutId(R.layout.update_dialog);
        // The chain sets the url, title, content, both configs and a listener. update() comes last
        // so that every setting is in place before it runs.
        UpdateAppUtils
                .getInstance()
                .apkUrl(url)
                .updateTitle(title)
                .updateContent(content)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    // All four download callbacks are empty, so start, progress, finish and errors
                    // produce no reaction in this activity.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onDownload(int progress) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
                .update();
    }
}

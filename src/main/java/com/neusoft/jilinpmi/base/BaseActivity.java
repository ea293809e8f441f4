/*
 * Gives every screen one host layout. onCreate sets the shared activity_base frame and inflates
 * the subclass layout into its container. It then fills or hides the title bar and obtains the
 * SZViewModel, and only after that calls initView(), so subclasses can find their views and use
 * viewModel there. showLoading and hideLoading share one LoadingDialog created on first use, and
 * onDestroy closes it. The back button finishes the screen through this class's onClick.
 */
package com.neusoft.jilinpmi.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.widget.LoadingDialog;

/**
 * Screen with the common title bar (back button, title, right text) above the content inflated
 * from setLayout(). The title comes from setTitleId(), or else from setTitle(); a screen with
 * neither has no title bar. The back button and the right text start hidden.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView ivBack;
    protected TextView tvRight;
    private TextView tvTitle;
    private RelativeLayout rlTop;

    /**
     * Set in onCreate just before initView(), so it is null before that;
     * ViewModelProviders.of(this) returns the same instance across configuration changes of this
     * activity.
     */
    protected SZViewModel viewModel;

    private LoadingDialog loadingDialog;

    /**
     * @return the string id of the title, or 0 to use setTitle()
     */
    public int setTitleId() {
        return 0;
    }

    /**
     * Used when setTitleId() gives 0.
     *
     * @return the title text, or null for none
     */
    public String setTitle() {
        return null;
    }

    protected abstract int setLayout();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        rlTop = findViewById(R.id.rl_top);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivBack.setOnClickListener(this);

        FrameLayout container = findViewById(R.id.container);
        // attachToRoot true adds the subclass layout to container at once, so findViewById in
        // initView() finds its views.
        LayoutInflater.from(this).inflate(setLayout(), container, true);

        // setTitleId() and setTitle() may each be called twice here, so overrides should return
        // the same value every time and have no side effects.
        if (setTitleId() != 0) {
            tvTitle.setText(setTitleId());
        } else if (!TextUtils.isEmpty(setTitle())) {
            tvTitle.setText(setTitle());
        } else {
            rlTop.setVisibility(View.GONE);
        }

        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);
        initView();
    }

    protected <T extends View> T bindView(int id) {
        return findViewById(id);
    }

    public void showLoading() {
        // A dialog cannot be shown for an activity whose window is going away, so the call is
        // dropped.
        if (isFinishing()) {
            return;
        }
        // One dialog per screen is created on first use and reused, and touching outside it does
        // not close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Calls are not counted: repeated calls while it is up change nothing, and one
        // hideLoading() closes it after any number of showLoading() calls.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides onClick for its own views must call super or handle iv_back
        // itself, or the back button stops working.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy() so the dialog is not left attached to a destroyed
        // window.
        hideLoading();
        super.onDestroy();
    }
}

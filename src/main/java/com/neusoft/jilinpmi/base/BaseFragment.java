/*
 * Base for tab pages. onCreateView inflates getLayoutId(), onViewCreated runs initView() then
 * initData(), and onDestroyView closes the one loading dialog, which is created on first use. The
 * navigation helpers all write the page as the extras url, title and needCode through putPage.
 * These are the same keys WebActivity and toWebView(Intent) read, so a page can pass through login
 * or the card screen and be reopened from the returned intent.
 */
package com.neusoft.jilinpmi.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.widget.LoadingDialog;

/**
 * Tab page: inflates getLayoutId(), then runs initView() and initData(). The to... helpers carry
 * url, title and needCode as extras; LoginActivity returns its own intent, so a fragment's
 * onActivityResult reads them again to resume (request 0: login, request 1: card screen).
 */
public abstract class BaseFragment extends Fragment {

    /** 登录 */
    protected static final int REQUEST_LOGIN = 0;
    /** 电子凭证（实名认证） */
    protected static final int REQUEST_CARD = 1;

    /**
     * Set in onAttach, so it is null before the fragment is attached; it is the host activity, and
     * the loading dialog is built on it.
     */
    protected Context mContext;
    private LoadingDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView() runs before initData(), so data loading can rely on views already bound; both
        // run again each time the view is recreated, such as on return from the back stack.
        initView();
        initData();
    }

    protected <T extends View> T bindView(int id) {
        // requireView() throws IllegalStateException outside the view's lifetime, so call this
        // only from initView() onward and before onDestroyView().
        return requireView().findViewById(id);
    }

    public void showLoading() {
        // Dropped when the fragment is detached or the host is finishing, as there is then no
        // window to show the dialog in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // Built once on the activity context and reused, and touching outside it does not
            // close it.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens login for a result (request 0).
     *
     * @param isFinish every caller passes false: the host screen stays open to receive the result
     */
    public void toLogin(String url, String title, boolean needCode, boolean isFinish) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        putPage(intent, url, title, needCode);
        // Starting from the fragment routes the result to this fragment's onActivityResult with
        // request code 0.
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Opens the e-card screen (real-name authorisation) for a result (request 1).
     *
     * @param isFinish every caller passes false: the host screen stays open to receive the result
     */
    public void toCardActivity(String url, String title, boolean needCode, boolean isFinish) {
        Intent intent = new Intent(getActivity(), CardActivity.class);
        putPage(intent, url, title, needCode);
        startActivityForResult(intent, REQUEST_CARD);
    }

    /**
     * Opens the e-card screen (request 1) for the page a returned intent names.
     */
    public void toCardActivity(Intent data) {
        // Copies every extra of the returned intent, so url, title and needCode travel on to the
        // card screen unchanged under request code 1.
        startActivityForResult(new Intent(getActivity(), CardActivity.class).putExtras(data), REQUEST_CARD);
    }

    public void toWebView(String url, String title, boolean needCode) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        putPage(intent, url, title, needCode);
        startActivity(intent);
    }

    /**
     * Opens the page a returned intent names (its url, title and needCode extras).
     */
    public void toWebView(Intent data) {
        // A missing needCode reads as false, so a page without the flag opens without the access
        // code.
        toWebView(data.getStringExtra("url"), data.getStringExtra("title"), data.getBooleanExtra("needCode", false));
    }

    /**
     * These keys must match the names WebActivity and toWebView(Intent) read; if one side is
     * renamed, the reader gets null or false instead of the value.
     */
    private void putPage(Intent intent, String url, String title, boolean needCode) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("needCode", needCode);
        intent.putExtras(bundle);
    }

    @Override
    public void onDestroyView() {
        // Closed before the view goes away so a dialog left showing does not outlive the page that
        // opened it.
        hideLoading();
        super.onDestroyView();
    }
}

/*
 * Shows the splash screen and decides whether to open MainActivity or report a failure. From
 * Android N on, a connectivity receiver either shows a no-network dialog or starts getArea, while
 * older versions call getArea at once. getArea stores each result from SZViewModel in init and
 * schedules message 200 two seconds later, and MyHandler then opens MainActivity for 1 or a retry
 * dialog for 2. Both dialogs can send EXIT_ACTION, which exitReceiver turns into finish().
 */
package com.neusoft.jilinpmi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.utils.NetBroadcastReceiver;
import com.neusoft.jilinpmi.utils.NetworkUtils;
import com.neusoft.jilinpmi.utils.StatusBarUtils;
import com.neusoft.jilinpmi.widget.CommonDialog;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    /**
     * Sent by the exit buttons of both dialogs and received by exitReceiver, which closes this
     * screen.
     */
    public static final String EXIT_ACTION = "com.neusoft.jilinpmi.action.EXIT";

    private NetBroadcastReceiver netBroadcastReceiver;

    //收到退出广播后关闭页面
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private MyHandler handler;
    /**
     * It stays 0 until the first result, and on message 200 any value other than 1 or 2 does
     * nothing.
     */
    private int init = 0; //1：进入首页，2：初始化失败

    private SZViewModel indexViewModel;

    /**
     * Only message 200 is handled, and init is read when the message is delivered rather than when
     * it was sent, so the latest result wins.
     */
    private class MyHandler extends Handler {
        private WeakReference<SplashActivity> reference;

        MyHandler(SplashActivity context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                if (1 == init) {
                    startHomeActivity();
                } else if (2 == init) {
                    initDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarDarkTheme(this, true);

        indexViewModel = ViewModelProviders.of(this).get(SZViewModel.class);
        // A Handler built without a Looper binds to the current thread's looper, here the main
        // thread, so handleMessage runs on the UI thread.
        handler = new MyHandler(this);
        // Registered before the network check so the exit buttons can close the splash from the
        // first dialog onward.
        registerReceiver(exitReceiver, new IntentFilter(EXIT_ACTION));

        //网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netBroadcastReceiver = new NetBroadcastReceiver(new NetBroadcastReceiver.NetworkInfoListener() {
                @Override
                public void netWorkState(int state) {
                    // A state other than no network calls getArea again, so repeated connectivity
                    // changes can start several requests; getArea keeps only one pending message.
                    if (NetworkUtils.NETWORK_NONE == state) {
                        showNetWorkDialog();
                    } else {
                        getArea();
                    }
                }
            });
            this.registerReceiver(netBroadcastReceiver, intentFilter);
        } else {
            // Below Android N the network is not checked, and initialisation starts right away.
            getArea();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        // A pending 200 message must not open MainActivity or a dialog once the splash is gone.
        handler.removeCallbacksAndMessages(null);
        // The receiver is null below Android N because it is only created on N and above.
        if (netBroadcastReceiver != null)
            unregisterReceiver(netBroadcastReceiver);
        super.onDestroy();
    }

    public void startHomeActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    //类型，初始化地区信息
    private void getArea() {
        // The observer is tied to this activity's lifecycle, and each value it receives overwrites
        // init.
        indexViewModel.getArea().observe(SplashActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                init = type;
                // A later result (another connectivity broadcast) replaces the pending message.
                handler.removeMessages(200);
                // The splash waits two seconds after each result before acting; a result of 1 at
                // time t opens MainActivity at about t plus 2000 ms.
                handler.sendEmptyMessageDelayed(200, 2000);
            }
        });
    }

    //显示无网络提示
    private void showNetWorkDialog() {
        final CommonDialog dialog = new CommonDialog(SplashActivity.this);
        dialog.setMessage("当前无网络！")
                .setTitle("网络提示")
                .setNegtive("退出应用")
                .setPositive("设置")
                .setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // The splash stays open behind the system settings, and on Android N and
                        // later a later connectivity change runs getArea again.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(EXIT_ACTION);
                        // The broadcast reaches exitReceiver, which finishes this activity;
                        // nothing else in this screen closes it here.
                        sendBroadcast(intent);
                    }
                }).show();
    }

    //显示初始化失败，retry
    private void initDialog() {
        final CommonDialog dialog = new CommonDialog(SplashActivity.this);
        dialog.setMessage("数据初始化失败，请重新初始化或退出应用！")
                .setTitle("系统提示")
                .setNegtive("退出应用")
                .setPositive("重新初始化")
                .setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // getArea queues the 200 message once the new result is in.
                        getArea();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(EXIT_ACTION);
                        // Same exit path as the no-network dialog: exitReceiver finishes the
                        // splash.
                        sendBroadcast(intent);
                    }
                }).show();
    }
}

/*
 * Shows the splash screen, gets the runtime permissions the app needs, then loads the area setting
 * and opens MainActivity or a retry dialog. onCreate registers a receiver for EXIT_ACTION, builds
 * one message with what 200 and calls handlePermission. On Android M and later, checkAll asks for
 * each default permission not yet granted. The result reaches inf through
 * onRequestPermissionsResult: if all pass, the 200 message is sent after two seconds, and if any
 * fail, an exit broadcast closes the app. On message 200 the handler calls getArea. Each area
 * value is stored in init and posts a 300 message, which picks the next screen.
 */
package com.neusoft.jilinpmi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.utils.DefaultPermission;
import com.neusoft.jilinpmi.utils.StatusBarUtils;
import com.neusoft.jilinpmi.widget.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity1 extends AppCompatActivity {
    private SZViewModel indexViewModel;
    private MyHandler handler;
    /**
     * A single Message built in onCreate and sent at most once per handlePermission path: at once
     * below Android M, or two seconds after every permission passes.
     */
    private Message msg;
    /**
     * Countdown that starts at DEFAULT_TIME (3) and drops by one on each 200 message; once it
     * falls below 2, checkPermissionComplete is set, so the first message only takes it from 3 to
     * 2.
     */
    private int time = DEFAULT_TIME;

    private static final int DEFAULT_TIME = 3;
    /**
     * Last area result from the view model: 1 opens MainActivity, 2 shows the retry dialog, and 0
     * (no result yet) or any other value leaves the splash showing.
     */
    private int init = 0;

    private boolean checkPermissionComplete = false;

    private boolean permissionAllPass = false;
    private boolean permissionSinglePass = false;

    /**
     * Callback for the current permission check, set by checkAll; if a result arrives while it is
     * null, setDefInf installs one that only acts on failure.
     */
    private PermissionInf inf = null;

    /**
     * checkAll reports whether every requested permission was granted, with the ones that were
     * not; checkSingle reports the first permission of a single request.
     */
    public interface PermissionInf {
        void checkAll(boolean pass, List<String> failPermission);

        void checkSingle(boolean pass, String failPermission);
    }

    /**
     * Any receiver registered for this action finishes its activity, this one included; it is
     * broadcast when permissions are refused.
     */
    public final static String EXIT_ACTION = "com.neusoft.healthcare.action.EXIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
//设置状态栏透明
        StatusBarUtils.setTranslucentStatus(this);
//一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
//所以这里设置状态栏文字和图标为深色

        StatusBarUtils.setStatusBarDarkTheme(this, true);

        // The receiver is registered before the permission flow starts, so the exit broadcast this
        // activity sends on refusal also closes it; onDestroy unregisters it.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(SplashActivity1.EXIT_ACTION);
        registerReceiver(broadcastReceiver, mfilter);
        indexViewModel = ViewModelProviders.of(SplashActivity1.this).get(SZViewModel.class);
        handler = new MyHandler(SplashActivity1.this);
        msg = new Message();
        msg.what = 200;
        // Runs last because its callbacks send msg through handler, so both must already exist.
        handlePermission();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        //收到退出广播后关闭页面
        @Override
        public void onReceive(Context context, Intent intent) {
            SplashActivity1.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void startHomeActivity() {
        startActivity(new Intent(this, MainActivity.class));
        SplashActivity1.this.finish();
    }

    private void handlePermission() {
        // Before Android M, permissions are granted at install time, so the area load is started
        // at once without asking.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            handler.sendMessage(msg);
            checkPermissionComplete = true;
        } else {
            checkAll(new PermissionInf() {
                @Override
                public void checkAll(boolean pass, List<String> failPermission) {
                    if (pass) {
                        // All granted: the area load starts two seconds later through the handler.
                        handler.sendMessageDelayed(msg, 1000 * 2);
                    } else {
                        // Any refusal sends the exit broadcast, so every activity listening
                        // closes, and this one finishes as well.
                        Intent intent = new Intent();
                        intent.setAction(EXIT_ACTION);
                        sendBroadcast(intent);
                        SplashActivity1.this.finish();
                    }

                }

                @Override
                public void checkSingle(boolean pass, String failPermission) {

                }
            });
        }
    }

    /**
     * Fallback used by onRequestPermissionsResult when no callback was set: both methods ignore a
     * pass, and on a failure they broadcast EXIT_ACTION and then finish after a 200 ms sleep. The
     * runnable is invoked with run(), so the sleep and finish happen on the calling thread before
     * the method returns.
     */
    public void setDefInf() {
        inf = new PermissionInf() {
            @Override
            public void checkAll(boolean pass, List<String> failPermission) {
                if (!pass) {
                    Intent intent = new Intent();
                    intent.setAction(SplashActivity1.EXIT_ACTION);
                    sendBroadcast(intent);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                            SplashActivity1.this.finish();
                        }
                    }).run();

                }
            }

            @Override
            public void checkSingle(boolean pass, String failPermission) {
                if (!pass) {
                    Intent intent = new Intent();
                    intent.setAction(SplashActivity1.EXIT_ACTION);
                    sendBroadcast(intent);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                            SplashActivity1.this.finish();
                        }
                    }).run();

                }
            }
        };
    }

    /**
     * Permissions still to be granted, rebuilt by each checkAll call and read again in
     * onRequestPermissionsResult to line up results by index; _permissionsNeeded holds the
     * matching readable text for each one.
     */
    final List<String> _permissions = new ArrayList<>();
    List<String> _permissionsNeeded = new ArrayList<>();

    /**
     * First,check DefaultPermission.getDefaultPermission() are allowed,
     * After allowed,go to MainActivity.
     * 一次申请。适合申请完所有权限才能进行的操作。
     * 如开屏动后，进入主程序，之前要把所有需要的权限申请完才流畅。
     * 如果所有权限都已申请，正常继续。
     *
     * @param inf 权限检查结果回调
     */
    protected void checkAll(SplashActivity1.PermissionInf inf) {
        this.inf = inf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _permissions.clear();
            _permissionsNeeded.clear();
            // Index i of getDefaultPermission is checked, and if it is not granted, index i of
            // getDefaultPermissionNeeded is added too, so the second array must be at least as
            // long as the first.
            for (int i = 0; i < DefaultPermission.getInstance().getDefaultPermission().length; i++) {
                if (addPermission(_permissions, DefaultPermission.getInstance().getDefaultPermission()[i])) {
                    _permissionsNeeded.add(DefaultPermission.getInstance().getDefaultPermissionNeeded()[i]);
                }
            }
            if (_permissions.size() > 0) {
                if (_permissionsNeeded.size() > 0) {
                    // Example: missing permissions described as A and B give the lead text, then
                    // "，A，B", then the settings hint; the system request starts only when the user
                    // taps the dialog button.
                    String message = "为使用此应用，您需要赋予以下权限 ";
                    for (int i = 0; i < _permissionsNeeded.size(); i++) {
                        message = message + "，" + _permissionsNeeded.get(i);
                    }
                    message += "，如果已彻底禁用了这些权限，请在系统设置->权限管理下找到此应用，进行权限赋予";
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(_permissions
                                                        .toArray(new String[0]),
                                                DefaultPermission.PERMISSION_REQ_ALL);
                                    }
                                }
                            });
                } else {
                    requestPermissions(_permissions.toArray(new String[0]),
                            DefaultPermission.PERMISSION_REQ_ALL);
                }

                // The outcome comes later through onRequestPermissionsResult, which calls inf.
                return;
            }
            // Nothing missing: the callback is called at once with pass true and an empty list.
            inf.checkAll(true, _permissions);
        }
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == DefaultPermission.PERMISSION_REQ_ALL) {
            // Permissions from _permissions that did not come back granted, passed to the
            // callback.
            List<String> failPermission = new ArrayList<>();
            // grantResults lines up with _permissions one to one, or is empty when the request was
            // interrupted: a permission without a result counts as not granted.
            for (int i = 0; i < _permissions.size(); i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failPermission.add(_permissions.get(i));
                }
            }
            if (failPermission.size() > 0) {
                permissionAllPass = false;
            } else {
                permissionAllPass = true;
            }
            // A result can arrive with no callback set, so the default one is installed before it
            // is used.
            if (inf == null) {
                setDefInf();
            }

            inf.checkAll(permissionAllPass, failPermission);

        }

        if (requestCode == DefaultPermission.PERMISSION_REQ_SINGLE) {
            // Single requests read only the first result and the first permission name.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionSinglePass = true;
            } else {
                permissionSinglePass = false;
            }
            if (inf == null) {
                setDefInf();
            }
            inf.checkSingle(permissionSinglePass, permissions[0]);
        }
    }

    /**
     * Adds the permission to the list and returns true when it is not granted, and returns false
     * when it is granted; below Android M it adds nothing but still returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                permissionsList.add(permission);
            }
        }
        return true;
    }

    /**
     * Shows the message with a single 确定 button, which runs the listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(SplashActivity1.this).setMessage(message)
                .setPositiveButton("确定", onClickListener)
                .create().show();
    }

    /**
     * Observes the view model's area value with this activity as lifecycle owner; each value goes
     * into init, and a 300 message makes the handler choose the next screen.
     */
    private void getArea() {
        indexViewModel.getArea().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

                init = integer;
                Message message = new Message();
                message.what = 300;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Shown when init is 2. The positive button loads the areas again, whose result opens
     * MainActivity or this dialog again; the negative one opens the system settings.
     */
    private void initDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage("数据初始化失败，请检查网络或重新初始化！")
                .setTitle("系统提示")
                .setNegtive("设置")
                .setPositive("重新初始化")
                .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                getArea();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }).show();
    }

    /**
     * Holds the activity through a WeakReference, so messages that arrive after it has been
     * collected are dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<SplashActivity1> mOuter;

        MyHandler(SplashActivity1 splashActivity) {
            mOuter = new WeakReference<SplashActivity1>(splashActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final SplashActivity1 splashActivity = mOuter.get();
            if (splashActivity != null) {
                switch (msg.what) {
                    // Starts the area load and advances the countdown.
                    case 200:
                        getArea();
                        splashActivity.time--;
                        if (splashActivity.time < 2) {
                            splashActivity.checkPermissionComplete = true;
                        } else {
                            obtainMessage(200);
                        }
                        break;
                    // Acts on the area result stored in init.
                    case 300:
                        if (1 == init) {
                            startHomeActivity();
                        } else if (2 == init) {
                            SplashActivity1.this.initDialog();
                        }
                        break;
                    default:
                        break;
                }

            }
        }

    }

}

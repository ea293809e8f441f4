/*
 * Shared helpers for the Robolectric tests, which drive the real screens against a local
 * BackendServer. reset or freshBackend starts a new server, points Constants.BASE_URL and the
 * Retrofit instance at it, and clears stored user state. Network replies arrive on other threads,
 * so waitUntil repeatedly idles the paused main looper until a condition holds, and await,
 * grantWhenAsked, dialogSaying, updateDialog and openedSoon all build on it. advance moves the
 * looper clock forward for the app's delayed messages. The remaining helpers replay what a person
 * does on the screens: log in, open a started intent, find views, pick a tab or an insurance type.
 */
package com.neusoft.jilinpmi;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.utils.RetrofitUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared by the tests: a fresh backend and state for each test, waiting on the paused main looper, and the steps a
 *  person takes on several screens (log in, open a started screen, grant a permission, find a view or dialog). */
public final class TestSupport {
    /** Preloaded accounts (password abc123): e-card authorised / never activated / lapsed without a mobile. */
    public static final String ZHANGSAN = "220102198503151237", LISI = "220202199007082340", WANGWU = "220303197802123458";

    /**
     * Static so that each freshBackend call can stop the server the previous test left running.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /** Stops the previous test's backend, starts one with fresh state and points the app at it. */
    public static BackendServer freshBackend() {
        if (server != null) {
            // Stopping the old server first means each test gets fresh backend state.
            server.stop();
        }
        server = BackendServer.start();
        // BASE_URL is set before the Retrofit instance is rebuilt from it, so later requests go to
        // this server's url.
        Constants.BASE_URL = server.url();
        RetrofitUtils.newInstance(Constants.BASE_URL);
        return server;
    }

    /** A fresh backend with no user, access code, reset token or certify id stored (call in @Before). */
    public static BackendServer reset() {
        BackendServer fresh = freshBackend();
        // Clears the stored user, then the token and certify id, so no test inherits a login.
        StoreUtils.exit();
        StoreUtils.setToken(null);
        StoreUtils.setCertifyId(null);
        return fresh;
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time rather than looper time, because it waits for real
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper, including callbacks posted by reply
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives the background threads time to deliver before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Moves the main looper's clock on, running what falls due (the app's delayed messages). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Observes the returned LiveData as a screen would and gives its first value. */
    public static <T> T await(LiveData<T> live) {
        List<T> got = new ArrayList<>();
        // Every emitted value is collected, but only the first is returned. The wait ends as soon
        // as one value arrives.
        live.observeForever(got::add);
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /** Logs in with the password on the server and stores the user, as the login screen does. */
    public static void login(String idcode) {
        UserBean.UserInfo user = await(new SZViewModel().loginByPassword(idcode, "abc123"));
        // A null user means the login reply carried no user, and the test stops here.
        assertNotNull(user);
        StoreUtils.setUserInfo(user);
    }

    /** Waits until the screen asks for this one permission, then grants it and answers as the host does. */
    public static void grantWhenAsked(Activity activity, String permission) {
        String[] asked = {permission};
        waitUntil(() -> {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            // Matches only a request for exactly this one permission, so a request that also asks
            // for others does not count.
            return r != null && Arrays.equals(asked, r.requestedPermissions);
        });
        // The request code is taken from the recorded request, so the answer goes to the branch
        // the screen expects.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The permission is granted in the shadow application before the result is delivered, so
        // permission checks made while handling the result see it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Builds the activity a started intent names, with that intent. */
    public static <T extends Activity> T open(Intent started, Class<T> expected) {
        // Fails if the intent names a different screen than the caller expects.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        // advance(0) runs messages already due after setup, such as posted first loads.
        advance(0);
        return activity;
    }

    /** The class name of the screen the activity started last. */
    public static String started(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the one started before it.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view showing this text (for a list item, its row) under root, or null. */
    public static View find(View root, String text) {
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                View hit = find(child, text);
                if (hit != null) {
                    // Inside a RecyclerView the direct child, meaning the row, is returned rather
                    // than the matching TextView, so clicking the result clicks the item. Outside
                    // a RecyclerView the deepest match is returned.
                    return root instanceof RecyclerView ? child : hit;
                }
            }
        }
        return null;
    }

    /** The url the page's web view loaded, after checking the screen shows its title. */
    public static String loaded(Activity activity, String title) {
        TextView shown = activity.findViewById(R.id.tv_title);
        assertTrue(shown.isShown() && title.equals(shown.getText().toString()));
        // The title must be both shown and equal to the expected text before the web view's last
        // loaded url is returned.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Runs the looper clock on until a dialog with this message shows. */
    public static Dialog dialogSaying(String message) {
        waitUntil(() -> {
            // Each poll moves the clock 100 ms, so dialogs posted with a delay get their turn.
            advance(100);
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog whose R.id.message view holds exactly this text matches. A
            // dismissed or different dialog keeps the wait going.
            TextView shown = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
            return shown != null && message.equals(shown.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the shown update dialog (UpdateAppUtils with the app's update layout). */
    public static Dialog updateDialog() {
        Dialog[] update = new Dialog[1];
        // Among every dialog shown so far, the first one still showing that contains
        // tv_update_title is taken. The array lets the lambda hand that dialog out.
        waitUntil(() -> (update[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.tv_update_title) != null).findFirst().orElse(null)) != null);
        return update[0];
    }

    /** The login screen started with this intent, its account and password typed in. */
    public static LoginActivity loginForm(Intent intent, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        return login;
    }

    /** Fresh state with only the area list stored (as the splash screen leaves it); login's permissions granted. */
    public static void areasOnly() {
        reset();
        // Clears the stored area and the YD list before loading, so getArea stores the list the
        // current backend returns.
        StoreUtils.setAreaInfo(null);
        StoreUtils.setYDList(null);
        await(new SZViewModel().getArea());
        // Camera and phone-state permissions are granted up front so the login screen does not
        // stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_PHONE_STATE);
    }

    /** A fresh start with the first area stored. */
    public static ActivityController<MainActivity> mainWithArea() {
        areasOnly();
        // Stores the first area from the loaded list as the current area before MainActivity is
        // built.
        StoreUtils.setAreaInfo(StoreUtils.getAreaList().get(0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks a tab and gives the shown fragment's view. */
    public static View tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        // Idling commits the fragment transaction the click started, so the visible fragment can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        // Thrown when the click left no fragment visible.
        throw new AssertionError("no tab shown");
    }

    /** The last started screen as "Class title needCode url" ("" if none); forgets the others. */
    public static String opened() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clears the rest of the queue, so the next call sees only screens started later.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (i == null || i.getComponent() == null) {
            // Without a component the intent's action and data are given instead, and an empty
            // queue gives "".
            return i == null ? "" : i.getAction() + " " + i.getData();
        }
        // The package part is cut from the class name. For example, an intent for a class named
        // WebActivity with title T, needCode true and url u yields "WebActivity T true u"; without
        // a needCode extra it yields just "WebActivity".
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + (i.hasExtra("needCode") ? " "
                + i.getStringExtra("title") + " " + i.getBooleanExtra("needCode", false) + " " + i.getStringExtra("url") : "");
    }

    public static String openedSoon() {
        AtomicReference<String> s = new AtomicReference<>("");
        // Each poll calls opened(), which also clears the queue, and the wait stops at the first
        // non-empty result.
        waitUntil(() -> !s.updateAndGet(old -> opened()).isEmpty());
        return s.get();
    }

    /** Logs in on the login screen just opened, as a person would, and hands its result back. */
    public static void loginThrough(MainActivity main, String idcode) {
        // Takes the login intent the main screen started, so its result can be returned to main
        // with that same intent.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        LoginActivity login = loginForm(asked, idcode, "abc123");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing signals that it has set its result.
        waitUntil(login::isFinishing);
        // Hands the login screen's result code and intent to main, as the system would.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Picks the type in the insurance-type dialog: 0 employee, 1 resident. */
    public static void chooseType(FragmentActivity screen, int type) {
        // Idling lets the pending fragment transaction show the dialog tagged "type_app", so
        // requireView has a view.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("type_app").requireView();
        // Any type other than 0 picks the second button.
        dialog.findViewById(type == 0 ? R.id.radio_button1 : R.id.radio_button2).performClick();
        dialog.findViewById(R.id.confirm).performClick();
    }
}

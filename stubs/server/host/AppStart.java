// The start of the app under the Robolectric host (the phone): starts the backend stand-in, points
// Constants.BASE_URL at it, fires the package's launch intent, delivers the connectivity broadcast a
// phone sends and follows every started screen, printing each (activity and visible texts), until
// MainActivity's home tab shows the default area's menus. Run it with
//   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
// Its name does not end in Test, so the plain `mvn test` suite skips it; it still asserts the end state.
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        Constants.BASE_URL = server.url();
        System.out.println("backend at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("<- " + ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity broadcast is sent here once, by hand, with no extras; on a phone the
        // system sends it itself whenever the network changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long end = System.currentTimeMillis() + 20_000;
        while (!(screen instanceof MainActivity && !menus(screen).isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            }
        }
        print(screen.getClass().getSimpleName() + " (home tab)", screen.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                print("  dialog", d.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            print("  popup", popup.getContentView());
        }
        List<String> menus = menus(screen);
        for (MenuBean.AppMenu.MenuInfo card : StoreUtils.getYDList()) {
            menus.add(card.getTitle()); // group b shows picture cards, its names are in the stored list
        }
        System.out.println("menus of the default area: " + menus);
        server.stop();
        assertTrue(screen instanceof MainActivity && screen.findViewById(R.id.tab_item_index).isSelected());
        assertTrue(menus.contains("参保信息查询") && menus.contains("异地就医备案"));
    }

    /** Builds the activity an intent names, as the system would, and prints its screen. */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Each screen is created, started and resumed here in one go, and the screen before it is
        // never paused, stopped or finished, unlike Android, which pauses the current activity
        // before it resumes the one an intent starts.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** The names shown in the home tab's three menu grids. */
    private static List<String> menus(Activity main) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.recyclerview1, R.id.recyclerview2, R.id.recyclerview3}) {
            View grid = main.findViewById(id);
            if (grid != null) {
                texts(grid, names);
            }
        }
        return names;
    }

    private static void print(String name, View root) {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

/*
 * Walks through the filing tab of MainActivity. It checks the greeting, which shows the area name
 * in colour, and the filing button, which asks for login and then a type before opening a filing
 * page. It also checks the filing query and the hotline icon, which asks for CALL_PHONE. The
 * permission prompt is answered by hand through the intent the activity starts, first denied and
 * then granted, so the call intent follows only a grant.
 */
package com.neusoft.jilinpmi.fragment;

import static android.Manifest.permission.CALL_PHONE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.chooseType;
import static com.neusoft.jilinpmi.TestSupport.loginThrough;
import static com.neusoft.jilinpmi.TestSupport.mainWithArea;
import static com.neusoft.jilinpmi.TestSupport.opened;
import static com.neusoft.jilinpmi.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcdemicFragmentTest {

    @Test
    public void greetingFilingAfterLoginFilingQueryAndHotlineOnceCallingIsGranted() {
        // mainWithArea gives a main screen with an area stored; the home tab stores group b's list
        // by itself, and the filing tab is opened only after that has happened.
        MainActivity main = mainWithArea().get();
        TestSupport.waitUntil(() -> StoreUtils.getYDList() != null); // group b, stored by the home tab
        View root = tab(main, R.id.tab_item_ecdemic);
        Spanned greeting = (Spanned) ((TextView) root.findViewById(R.id.tv_name)).getText();
        // The first ForegroundColorSpan marks the area name inside the greeting; the test checks
        // both the range it covers and its colour.
        ForegroundColorSpan span = greeting.getSpans(0, greeting.length(), ForegroundColorSpan.class)[0];
        assertEquals("吉林省", greeting.subSequence(greeting.getSpanStart(span), greeting.getSpanEnd(span)).toString());
        assertEquals(main.getColor(R.color.blue), span.getForegroundColor());

        root.findViewById(R.id.btn_record).performClick();
        // Login is asked for first, then the type picker; choice 0 gives the zgyb page, opened
        // with needCode true.
        loginThrough(main, ZHANGSAN);
        chooseType(main, 0);
        String filing = Constants.BASE_URL + "pages/filing/#/";
        assertEquals("WebActivity 职工医保异地备案 true " + filing + "zgyb", opened());
        root.findViewById(R.id.basbcx).performClick();
        assertEquals("WebActivity 备案信息查询 true " + filing + "basbcx", opened());

        // Each pass answers the same request with a different result; a denial must start nothing,
        // which opened() reports as an empty string.
        for (int answer : new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}) { // the host's permission screen answers
            root.findViewById(R.id.iv_ywjb).performClick();
            // Idles the main looper so the permission request posted by the click has been started
            // before it is read.
            shadowOf(getMainLooper()).idle();
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertEquals(CALL_PHONE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
            if (answer == PERMISSION_GRANTED) {
                // The grant is also recorded on the application, so later permission checks see it
                // and not only the result intent.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
            }
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CALL_PHONE})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
            // Only the granted pass expects the dial intent, with the tel: uri of the hotline.
            assertEquals(answer == PERMISSION_GRANTED ? "android.intent.action.CALL tel:043112393" : "", opened());
        }
    }
}

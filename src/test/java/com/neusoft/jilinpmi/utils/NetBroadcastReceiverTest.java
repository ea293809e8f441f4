/*
 * Checks NetBroadcastReceiver against simulated connectivity broadcasts. One receiver reports
 * network states to a listener, and a second, built without one, toasts when the network is lost.
 * Both see the same six changes, so duplicate suppression and the toast count are checked
 * together.
 */
package com.neusoft.jilinpmi.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.neusoft.jilinpmi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null type means no active network; idling the main looper delivers the broadcast before
     * the next change is set.
     */
    private void network(Integer type) {
        NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsEachChangeOnceAndWithoutListenerToastsWhenTheNetworkGoes() {
        List<Integer> states = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        app.registerReceiver(new NetBroadcastReceiver(states::add), filter);
        app.registerReceiver(new NetBroadcastReceiver(), filter);

        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        network(null);
        network(null);
        network(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi reports 1, mobile 0 and no network -1; the repeated Wi-Fi and the repeated loss
        // are not reported again, so six broadcasts give four states.
        assertEquals(Arrays.asList(1, 0, -1, 1), states);
        // Only the first loss toasts, since the second null is no change.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}

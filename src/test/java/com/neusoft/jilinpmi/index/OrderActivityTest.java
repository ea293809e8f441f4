/*
 * Tests the paid and unpaid order lists reached from the message screen, with the user logged in.
 * openList taps a row on that screen, opens the list, waits for the expected item count and forces
 * a layout; cell then reads one text view from a laid-out row. The main test checks titles and
 * first rows, then shows that a read unpaid order opens its pay page at once. An unread order
 * opens its pay page only after the server marks it read.
 */
package com.neusoft.jilinpmi.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.index.activity.MsgActivity;
import com.neusoft.jilinpmi.index.activity.OrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    /**
     * A RecyclerView creates view holders only during layout, so without the measure and layout
     * steps findViewHolderForAdapterPosition would return null and cell would fail.
     */
    private static OrderActivity openList(MsgActivity msg, int row, int count) {
        msg.findViewById(row).performClick();
        OrderActivity list = TestSupport.open(shadowOf(msg).getNextStartedActivity(), OrderActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_order);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String cell(OrderActivity list, int position, int id) {
        RecyclerView rv = list.findViewById(R.id.rv_order);
        // The position must be one openList laid out; otherwise the holder is null and this
        // throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadOrderIsMarkedReadBeforeItsPayPageOpens() {
        TestSupport.login(TestSupport.ZHANGSAN);
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();

        OrderActivity paid = openList(msg, R.id.rl_settled, 2);
        assertEquals("已支付订单", TestSupport.text(paid, R.id.tv_title));
        assertEquals("2024-04-28 18:22:10", cell(paid, 0, R.id.order_date));

        // Both lists are opened from the same message screen, each through its own row.
        OrderActivity unpaid = openList(msg, R.id.rl_unsettled, 2);
        assertEquals("待支付订单", TestSupport.text(unpaid, R.id.tv_title));
        assertEquals("2024-05-03 15:40:02", cell(unpaid, 0, R.id.order_date));
        assertEquals("已读", cell(unpaid, 0, R.id.order_read));
        assertEquals("未读", cell(unpaid, 1, R.id.order_read));
        RecyclerView rv = unpaid.findViewById(R.id.rv_order);

        // a read order opens at once
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "pages/pay?rid=M202405030002", page.getStringExtra("url"));
        assertEquals("移动支付", page.getStringExtra("title"));
        assertFalse(page.getBooleanExtra("needCode", true));

        // an unread one is first marked read on the server
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Nothing is queued right after the click, because the page opens only once the server
        // call that marks the order read returns.
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        TestSupport.waitUntil(() -> shadowOf(unpaid).peekNextStartedActivity() != null);
        assertEquals(server.url() + "pages/pay?rid=M202405010001", shadowOf(unpaid).getNextStartedActivity().getStringExtra("url"));
        // Reopening the list reloads it, and row 1 now reads as read, so the mark was kept on the
        // server.
        assertEquals("已读", cell(openList(msg, R.id.rl_unsettled, 2), 1, R.id.order_read));
    }
}

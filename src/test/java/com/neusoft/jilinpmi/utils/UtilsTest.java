/*
 * Exercises the helpers under utils one at a time on Robolectric: view binding, loading dialogs,
 * timers, hashing, encryption, validation and masking of strings, file helpers, image loading, the
 * permission list, StoreUtils expiry and debug logging. Asynchronous helpers are awaited with
 * TestSupport.waitUntil, with a fixed sleep only where the test must show that nothing more
 * arrives.
 */
package com.neusoft.jilinpmi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.utils.EventUtils.BindView;
import com.neusoft.jilinpmi.utils.EventUtils.ButterKnife;
import com.neusoft.jilinpmi.utils.EventUtils.OnClick;
import com.neusoft.jilinpmi.widget.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A screen binding its views the way ButterKnife's users do (no screen of the app uses it). */
    public static class BoundActivity extends Activity {
        /**
         * Filled by ButterKnife.bind in onCreate; the dialog_common layout supplies the message,
         * positive and negtive views.
         */
        @BindView(R.id.message)
        TextView message;
        final List<Integer> clicked = new ArrayList<>();

        /**
         * One method serves both buttons, and the list records the id of each click in order.
         */
        @OnClick({R.id.positive, R.id.negtive})
        void onButton(View v) {
            clicked.add(v.getId());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_common);
            ButterKnife.bind(this);
        }
    }

    @Test
    public void butterKnifeBindsFieldsAndClicks() {
        BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().get();
        assertSame(a.findViewById(R.id.message), a.message);
        a.findViewById(R.id.negtive).performClick();
        a.findViewById(R.id.positive).performClick();
        assertEquals(Arrays.asList(R.id.negtive, R.id.positive), a.clicked);
    }

    @Test
    public void dialogUtilsShowsItsThreeLoadingDialogs() {
        ActivityController<AgreementActivity> screen = Robolectric.buildActivity(AgreementActivity.class).setup();
        Activity a = screen.get();
        List<String> cancelled = new ArrayList<>();
        Dialog tip = DialogUtils.cancelLoadingDialog(a, "正在提交", d -> cancelled.add("tip"));
        assertEquals("正在提交", ((TextView) tip.findViewById(R.id.tipTextView)).getText().toString());
        // The tip dialog is two thirds of the screen width in integer pixels: on a 480-pixel
        // screen, 480 * 2 / 3 = 320.
        assertEquals(ScreenUtils.getWidth(a) * 2 / 3, tip.getWindow().getAttributes().width);
        tip.cancel();
        // Dialog.cancel delivers the cancel listener through a posted message, so the test waits
        // for it instead of asserting at once.
        TestSupport.waitUntil(() -> cancelled.equals(Arrays.asList("tip")));

        assertTrue(DialogUtils.loadingDialog1(a, null).isShowing());

        Dialog gif = DialogUtils.loadingDialog(a);
        assertTrue(gif.isShowing());
        ViewGroup box = (ViewGroup) ((ViewGroup) gif.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(box.getChildAt(0) instanceof GifView);
        // While the screen lives, a second call hands back the same dialog instead of making
        // another.
        assertSame(gif, DialogUtils.loadingDialog(a));

        // Once that screen is gone, another one gets a dialog of its own window.
        screen.pause().stop().destroy();
        Activity b = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        Dialog next = DialogUtils.loadingDialog(b);
        assertTrue(next.isShowing());
        assertSame(b, ((ContextWrapper) next.getContext()).getBaseContext());
    }

    @Test
    public void rxTimerFiresOnceRepeatsAndCancels() throws Exception {
        List<Long> fired = new ArrayList<>(), ticks = new ArrayList<>();
        // The one-shot timer fires once after 30 ms with value 0; the interval counts 0, 1, 2 and
        // on every 10 ms.
        new RxTimer().timer(30, fired::add);
        RxTimer interval = new RxTimer();
        interval.interval(10, ticks::add);
        TestSupport.waitUntil(() -> ticks.size() >= 3 && !fired.isEmpty());
        interval.cancel();
        // The count at cancel is kept; after 60 ms of sleep, a waitUntil whose condition is
        // already true lets ticks posted meanwhile be delivered, and the count must not have
        // grown.
        int seen = ticks.size();
        Thread.sleep(60);
        TestSupport.waitUntil(() -> true);
        assertEquals(Arrays.asList(0L), fired);
        assertEquals(Arrays.asList(0L, 1L, 2L), ticks.subList(0, 3));
        assertEquals(seen, ticks.size());
    }

    @Test
    public void stringUtilsHashesEncryptsChecksAndMasks() throws Exception {
        // A lowercase hex MD5 digest, 32 characters for 16 bytes.
        assertEquals("e99a18c428cb38d5f260853678922e03", StringUtils.getMD5("abc123"));
        assertEquals("", StringUtils.getMD5(""));
        // The 18-byte ID encrypts with AES-128 in ECB mode with PKCS5 padding to 32 bytes, or 64
        // hex characters, which the test decodes and decrypts back with the same 16-byte key.
        String hex = StringUtils.AES_Encrypt("220102198503151237", "0123456789abcdef");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals("220102198503151237", new String(c.doFinal(raw)));

        // A lower-case x as the last character is accepted; sixteen characters or a final Y are
        // not.
        assertTrue(StringUtils.isIDCard("22010419951120456x"));
        assertFalse(StringUtils.isIDCard("2201041995112045") || StringUtils.isIDCard("22010419951120456Y"));
        assertTrue(StringUtils.isMobile("19912345678"));
        // A second digit of 2 is refused, and ten digits are too few.
        assertFalse(StringUtils.isMobile("12912345678") || StringUtils.isMobile("1391234567"));
        // The ID keeps its first six and last four characters with eight stars between; the name
        // keeps its first and last characters; the mobile keeps three and four digits around four
        // stars.
        assertEquals("220102********1237", StringUtils.getSecurityId("220102198503151237"));
        assertEquals("金*兰", StringUtils.getSecurityName("金美兰"));
        assertEquals("138****5678", StringUtils.getSecurityMobile("13812345678"));
    }

    @Test
    public void fileUtilsMakesFoldersSavesBitmapsAndReadsText() throws Exception {
        String cut = FileUtils.getImageCutDir();
        assertTrue(cut.startsWith(FileUtils.getRootDir()) && new File(cut).isDirectory());

        List<Integer> results = new ArrayList<>();
        // The handler folds what and arg1 into one number so a single compare checks both: 9991 is
        // what 999 with arg1 1.
        Handler handler = new Handler(Looper.getMainLooper(), m -> results.add(m.what * 10 + m.arg1));
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileUtils.saveFile(handler, bitmap, FileUtils.getImageTakeDir(), "photo.jpg");
        TestSupport.waitUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList(9991), results);
        // saveFile writes the file and also recycles the bitmap, so a caller cannot draw it
        // afterwards.
        assertTrue(new File(FileUtils.getImageTakeDir(), "photo.jpg").length() > 0 && bitmap.isRecycled());

        // Every line read gets a newline, the last one too, though the input has none at its end.
        assertEquals("第一行\n第二行\n", FileUtils.readTextFromFile(new ByteArrayInputStream("第一行\n第二行".getBytes())));
    }

    @Test
    public void imageUtilsLoadsAServedIcon() {
        String base = TestSupport.freshBackend().url();
        ImageView icon = new ImageView(Robolectric.buildActivity(AgreementActivity.class).setup().get());
        // The icon is served by the test backend and loads asynchronously, so the test waits until
        // a drawable is set.
        ImageUtils.displayImages(base + "icons/a01.png", icon);
        TestSupport.waitUntil(() -> icon.getDrawable() != null);
    }

    @Test
    public void defaultPermissionFallsBackToTheBuiltInList() {
        DefaultPermission p = DefaultPermission.getInstance();
        p.setDefaultPermission(new String[]{Manifest.permission.CALL_PHONE});
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, p.getDefaultPermission());
        p.setDefaultPermission(null);
        // After null the built-in list is used; its fourth entry is the camera permission, and the
        // list of needed texts is indexed the same way.
        assertEquals(Manifest.permission.CAMERA, p.getDefaultPermission()[3]);
        assertEquals("访问使用照相设备", p.getDefaultPermissionNeeded()[3]);
    }

    @Test
    public void storeUtilsExpiresAccessCodeAfter20MinutesAndCertifyIdAfter20Hours() {
        long now = System.currentTimeMillis(), minute = 60_000L;
        StoreUtils.setCode("AC1");
        // The access code still reads back 19 minutes after its stored time and comes back empty
        // from 20 minutes on; the certify id works the same way in hours.
        StoreUtils.setTime(now - 19 * minute);
        assertEquals("AC1", StoreUtils.getCode());
        StoreUtils.setTime(now - 20 * minute);
        assertEquals("", StoreUtils.getCode());

        StoreUtils.setCertifyId("CID1");
        StoreUtils.setCertifyIdTime(now - 19 * 60 * minute);
        assertEquals("CID1", StoreUtils.getCertifyId());
        StoreUtils.setCertifyIdTime(now - 20 * 60 * minute);
        assertEquals("", StoreUtils.getCertifyId());
        // Clears the certify id and calls exit so later tests start without them.
        StoreUtils.setCertifyId(null);
        StoreUtils.exit();
    }

    @Test
    public void logUtilsLogsOnlyInDebug() {
        // LogUtils reads Constants.DEBUG at each call, so only the message logged while it is true
        // reaches the log.
        Constants.DEBUG = false;
        LogUtils.e("UtilsTest", "hidden");
        Constants.DEBUG = true;
        LogUtils.e("UtilsTest", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("UtilsTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("UtilsTest").get(0).msg);
    }
}

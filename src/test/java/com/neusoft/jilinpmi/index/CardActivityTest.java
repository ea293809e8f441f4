/*
 * Drives CardActivity, the e-card screen, against the backend server for each card state:
 * authorised with a live or stale authcode, unsigned, lapsed without a mobile number, and with
 * permissions denied at first. Signing goes through XieYiActivity, started for a result, which may
 * in turn start MobileActivity; each result is fed back by hand with receiveResult. A small
 * MediaStore provider lets the screenshot check see new images through a change notice, so a
 * screenshot added while the screen is open is deleted and a dialog is shown. Helpers wait on the
 * web view's last url or on the next activity started for a result, because the screen's calls run
 * in the background.
 */
package com.neusoft.jilinpmi.index;

import static com.neusoft.jilinpmi.TestSupport.LISI;
import static com.neusoft.jilinpmi.TestSupport.WANGWU;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.grantWhenAsked;
import static com.neusoft.jilinpmi.TestSupport.login;
import static com.neusoft.jilinpmi.TestSupport.open;
import static com.neusoft.jilinpmi.TestSupport.started;
import static com.neusoft.jilinpmi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.FaceIdtActivity;
import com.neusoft.jilinpmi.activity.HsecfcActivity;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.index.activity.XieYiActivity;
import com.neusoft.jilinpmi.user.activity.MobileActivity;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * The backend reset in setUp; it gives the base url and the last SMS code sent to a number.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // SplashActivity1 asks for the first two at the app's start, the card screen for the third on its first visit
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Builds the card screen through create, start and resume with the given intent, which each
     * test shapes.
     */
    private static CardActivity openCard(Intent intent) {
        return Robolectric.buildActivity(CardActivity.class, intent).setup().get();
    }

    /**
     * Polls until the web view's last loaded url contains the given part, then returns the whole
     * url for exact checks; waiting on a distinctive part, such as the authcode, skips earlier
     * loads.
     */
    private static String waitForUrl(Activity activity, String part) {
        WebView web = activity.findViewById(R.id.webview);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains(part));
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Waits until the card screen has started an activity for a result, then takes it off the
     * queue so that the test can open and answer it.
     */
    private static Intent waitForSigning(Activity card) {
        TestSupport.waitUntil(() -> shadowOf(card).peekNextStartedActivityForResult() != null);
        return shadowOf(card).getNextStartedActivityForResult().intent;
    }

    @Test
    public void authorisedCardShowsCodePageAndStaleAuthcodeIsRenewed() {
        login(ZHANGSAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The code tab of the bottom bar starts CardActivity rather than switching fragments.
        main.findViewById(R.id.tab_item_code).performClick();
        Intent cardIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), cardIntent.getComponent().getClassName());

        String authcode = StoreUtils.getUserInfo().getAuthcode();
        CardActivity card = openCard(cardIntent);
        // An authorised user's code page carries the stored authcode as its authCode parameter.
        assertEquals(server.url() + "pages/ecard/code?authCode=" + authcode, waitForUrl(card, "pages/ecard/code"));
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode()); // the caller may go on

        // a stored authcode the server no longer takes (500040): cleared, state asked again, the live one stored
        UserBean.UserInfo user = StoreUtils.getUserInfo();
        user.setAuthcode("EC000000000000000000000000");
        StoreUtils.setUserInfo(user);
        CardActivity again = openCard(cardIntent);
        // The screen clears the refused authcode, asks for the state again and stores the server's
        // live code, which equals the first one; waiting for it before reading the url avoids the
        // stale load.
        TestSupport.waitUntil(() -> authcode.equals(StoreUtils.getUserInfo().getAuthcode()));
        assertEquals(server.url() + "pages/ecard/code?authCode=" + authcode, waitForUrl(again, authcode));
    }

    @Test
    public void unsignedCardIsSignedWithLivePhotoThenShowsItsCode() {
        login(LISI);
        // An empty intent opens the card as a menu would; LISI has not signed, so signing starts.
        CardActivity card = openCard(new Intent());
        Intent sign = waitForSigning(card);
        XieYiActivity xieyi = open(sign, XieYiActivity.class);
        // The agreement shows the name, id number and phone masked.
        assertEquals("李*", text(xieyi, R.id.xm));
        assertEquals("220202********2340", text(xieyi, R.id.zjhm));
        assertEquals("139****0002", text(xieyi, R.id.lxdh));
        TextView links = xieyi.findViewById(R.id.tv_xieyi);
        // The agreement text holds two clickable spans: the first opens HsecfcActivity, the second
        // FaceIdtActivity.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        assertEquals(HsecfcActivity.class.getName(), started(xieyi));
        spans[1].onClick(links);
        assertEquals(FaceIdtActivity.class.getName(), started(xieyi));

        // Agreeing finishes the agreement screen with OK, and the test hands that result to the
        // card screen by hand.
        xieyi.findViewById(R.id.btn_sqjh).performClick();
        assertTrue(xieyi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(xieyi).getResultCode());
        shadowOf(card).receiveResult(sign, Activity.RESULT_OK, null);
        // After signing, the screen loads the activation page with a ticket and has not stored an
        // authcode yet.
        assertTrue(waitForUrl(card, "pages/ecard/activate?ticket=").startsWith(server.url()));
        assertNull(StoreUtils.getUserInfo().getAuthcode());

        // opened again: the state is authorised, so the authcode is fetched, stored and its code page shown
        CardActivity again = openCard(new Intent());
        // The authcode appears in storage only after the state call reports the card authorised.
        TestSupport.waitUntil(() -> StoreUtils.getUserInfo().getAuthcode() != null);
        String authcode = StoreUtils.getUserInfo().getAuthcode();
        assertEquals(server.url() + "pages/ecard/code?authCode=" + authcode, waitForUrl(again, authcode));
    }

    @Test
    public void lapsedCardWithoutMobileBindsOneOnTheAgreement() {
        login(WANGWU);
        CardActivity card = openCard(new Intent());
        Intent sign = waitForSigning(card);
        // WANGWU has no mobile number, so the signing intent carries none, and the agreement
        // starts the phone-binding screen at once.
        assertNull(sign.getStringExtra("mobile"));

        XieYiActivity xieyi = open(sign, XieYiActivity.class);
        Intent bindIntent = shadowOf(xieyi).getNextStartedActivityForResult().intent;
        MobileActivity bind = open(bindIntent, MobileActivity.class);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13812345678");
        // Asking for a code makes the backend record it, and the test reads it back from there
        // instead of from an SMS.
        bind.findViewById(R.id.tv_verify_code).performClick();
        TestSupport.waitUntil(() -> server.lastSmsCode("13812345678") != null);
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode("13812345678"));
        bind.findViewById(R.id.btn_update_mobile).performClick();
        TestSupport.waitUntil(bind::isFinishing);
        // MobileActivity's result, holding the new number, is given to the agreement screen, which
        // then shows the number in full.
        shadowOf(xieyi).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13812345678", text(xieyi, R.id.lxdh));
    }

    @Test
    public void screenshotTakenWhileOpenIsDeletedAndForbidden() throws Exception {
        // Registers the provider below under the MediaStore authority, so the screen's queries and
        // its change observer use it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        login(ZHANGSAN);
        // The image read permission is denied at first and granted only when the screen asks for
        // it, so the screen must ask for it itself.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        CardActivity card = openCard(new Intent());
        waitForUrl(card, "pages/ecard/code");
        grantWhenAsked(card, Manifest.permission.READ_MEDIA_IMAGES);

        // A photo with a camera path and size, added five seconds back, is kept and shows no
        // dialog.
        File photo = image("DCIM/Camera/IMG_20240501_101010.jpg");
        addImage(photo, 4000, 3000, System.currentTimeMillis() / 1000 - 5);
        assertTrue(photo.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A screenshot added at the current second is deleted from disk and answered with the
        // dialog.
        File shot = image("Pictures/Screenshots/Screenshot_20240501_101011.png");
        addImage(shot, 1080, 2340, System.currentTimeMillis() / 1000);
        assertFalse(shot.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("禁止截屏", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void cameraOrPhonePermissionGrantedWhenAskedGoesOnToTheCodePage() {
        login(ZHANGSAN);
        String code = server.url() + "pages/ecard/code?authCode=" + StoreUtils.getUserInfo().getAuthcode();
        // Camera is denied first, and granting it when asked must still lead to the same code
        // page; the second half does the same for phone state.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CardActivity card = openCard(new Intent());
        grantWhenAsked(card, Manifest.permission.CAMERA);
        assertEquals(code, waitForUrl(card, "pages/ecard/"));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CardActivity again = openCard(new Intent());
        grantWhenAsked(again, Manifest.permission.READ_PHONE_STATE);
        assertEquals(code, waitForUrl(again, "pages/ecard/"));
    }

    /**
     * Writes a three-byte file under the app's external files folder, creating the folders first;
     * only the file's path and existence matter.
     */
    private File image(String path) throws Exception {
        File file = new File(app.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /**
     * Inserts a MediaStore row for the file; the insert notifies observers, and advance(10) lets
     * the screen's observer run before the assertions.
     */
    private void addImage(File file, int width, int height, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        TestSupport.advance(10);
    }

    /** The images table of MediaStore: rows as the system adds them, with a change notice. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database owned by this provider instance, so its rows last only as long as the
         * test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens a database held in memory only.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER, width INTEGER, height INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder images = new SQLiteQueryBuilder(); // as strict as the platform's since Android 11
            images.setTables("images");
            // Only these four columns may be named; with strict grammar set, a query naming any
            // other column throws instead of reaching the table.
            images.setProjectionMap(Map.of("_data", "_data", "date_added", "date_added", "width", "width", "height", "height"));
            images.setStrictGrammar(true);
            return images.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert returns the new row id, or -1 when it fails, and that id becomes the last
            // path segment of the returned uri.
            long id = db.insert("images", null, values);
            // The change notice is how an observer registered on the images uri learns of a new
            // row.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public String getType(Uri uri) { return "image/*"; }
        /**
         * Delete and update change nothing and report 0 rows; the screenshot test checks the file
         * on disk instead.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }
}

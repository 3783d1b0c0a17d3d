/*
 * Robolectric tests that drive the main screen's side menu, the personal centre and the login,
 * recharge, avatar, pay-record, settings and monthly-package screens against a local BookServer.
 * Before each test a fresh server starts and the app's server address is pointed at it. After each
 * test, background loads are drained before the server stops, and the pay configuration singleton
 * is cleared. Network answers arrive on background threads, so most assertions first poll settle
 * up to 40 times, about 10 seconds. The tap and opened helpers read the activity each click
 * starts, in the order the clicks happen.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AppContext;
import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.adapter.PayRecordAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.pay.ui.LoginDialogActivity;
import com.tormedex.pay.ui.MoreLoginActivity;
import com.tormedex.pay.ui.ParamUserPwdLoginActivity;
import com.tormedex.pay.ui.RechargeRDOActivity;
import com.tormedex.pay.ui.RegisterActivity;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.TimeUtils;
import com.dzpay.recharge.bean.RechargeMsgResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.BookServer;

/** The side menu of the main screen, the personal centre it opens and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made for each test; it is started in host and stopped in stop.
     */
    private BookServer server;

    @Before
    public void host() throws Exception {
        // Port 0 lets the server pick a free port, and getPort then feeds that port into the app's
        // server address.
        server = BookServer.start(0);
        // Marks external storage as mounted; the avatar tests write their photos under its
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() throws Exception {
        // The drain runs before server.stop, so loads still talking to the server can finish
        // first.
        TestServices.awaitLoads();
        server.stop();
        // Clears the static instance that payRecordSwitchOn replaces, so that override lasts for
        // one test only.
        ReflectionHelpers.setStaticField(UtilDzpay.class, "instance", null);
    }

    /**
     * Alternates a 50 ms sleep with a main-looper idle five times, about 250 ms in all. This gives
     * background threads time to post their results, and each idle runs what they posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PersonActivity person() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the settle afterwards lets
        // its first loads land.
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        settle();
        return person;
    }

    /**
     * Clicks the view, then takes the next started intent off the shadow's queue, or null if the
     * click started nothing. Taking it means it is not seen again.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the class name of the started screen, or null when the click started none.
     */
    private static String opened(Activity activity, int id) {
        Intent next = tap(activity, id);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** the pay configuration as downloaded with the consumption records on */
    private static void payRecordSwitchOn() {
        // Swaps in an anonymous subclass whose confGetBoolean returns true for the key
        // show_pay_record in any group and false for every other key.
        ReflectionHelpers.setStaticField(UtilDzpay.class, "instance", new UtilDzpay() {
            @Override
            public boolean confGetBoolean(Context context, String group, String key) {
                return "show_pay_record".equals(key);
            }
        });
    }

    @Test
    public void eachSideMenuItemOpensItsScreen() throws Exception {
        // The certificate and the service binding are put in place before MainActivity is built,
        // as they would be on a device.
        TestSignature.install();
        TestServices.bindPrepareService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.frgShelf.openMainMenu("");
        // The loop that follows empties the started-activity queue, so each opened() call below
        // sees only the screen its own tap starts.
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        assertEquals(PersonActivity.class.getName(), opened(main, R.id.btn_person_center));
        assertEquals(CenterActivity.class.getName(), opened(main, R.id.relative_activity));
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.relative_set));
        assertEquals(UpLoadActivity.class.getName(), opened(main, R.id.relative_upload));
        assertEquals(MyBookActivity.class.getName(), opened(main, R.id.relative_mybook));
        assertEquals(HelpActivity.class.getName(), opened(main, R.id.relative_help));

        // 签到 and 抽奖 need the user id the shelf registered: without one a toast asks to sign in
        AppConfigManager config = AppConfigManager.getInstance(app);
        // Waits up to 40 settles, about 10 seconds, for a user id to appear in the config.
        for (int i = 0; i < 40 && config.getUserId().length() == 0; i++) {
            settle();
        }
        String userId = config.getUserId();
        assertTrue(userId.length() > 0);
        // The id is blanked only for the sign-in check and restored at once, so the lucky-draw tap
        // runs with a user id.
        config.setUserId("", "1");
        assertNull(opened(main, R.id.relative_sign));
        assertEquals("您还没登录，请先登录", ShadowToast.getTextOfLatestToast());
        config.setUserId(userId, "1");
        Intent draw = tap(main, R.id.relative_luck_draw);
        assertEquals(CenterDetailActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(NetConfigUtils.getLuckDrawUrl(), draw.getStringExtra("url"));
        // Besides opening the page, the draw tap marks today under the key user.today.luck.draw.
        assertTrue(config.isMarkedToday("user.today.luck.draw"));

        // 管理书架 opens the shelf's manager mode and shows the shelf
        main.findViewById(R.id.relative_manager).performClick();
        settle();
        assertTrue(main.frgShelf.isOpenManager());
        // The test takes item 1 of the sliding menu to be the shelf page.
        assertEquals(1, main.getSlidingMenu().getCurrentItem());

        // 今日免费 lists the free books; a tap opens the book's detail
        main.frgShelf.openMainMenu("");
        // The menu is opened again before the today-free tap.
        settle();
        // The intent the tap started is used to build a real SpecialOfferBookActivity, the way the
        // system would launch it.
        SpecialOfferBookActivity offer = Robolectric.buildActivity(SpecialOfferBookActivity.class,
                tap(main, R.id.relative_today_free)).setup().get();
        ListView list = (ListView) offer.findViewById(R.id.listview_special_offer);
        for (int i = 0; i < 40 && list.getAdapter() == null; i++) {
            settle();
        }
        // Clicks row 0 using a freshly made row view, with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(offer).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The bookId extra must equal the bookId of adapter item 0.
        assertEquals(((SpecialPayBean.SpecialBook) list.getAdapter().getItem(0)).bookId, detail.getStringExtra("bookId"));
        // Building the detail screen from that intent checks that it starts without throwing.
        Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
    }

    @Test
    public void notSignedInTheCentreOffersLoginAndItsRowsOpenTheirScreens() throws Exception {
        PersonActivity person = person();
        assertTrue(shown(person, R.id.icon_person_center_fragment));
        assertTrue(shown(person, R.id.button_person_center_login));
        assertTrue(!shown(person, R.id.tv_login_status));
        assertEquals("登录开启等级加速，签到抽奖特权",
                ((TextView) person.findViewById(R.id.tv_login_tips)).getText().toString());
        // Nothing replaces the pay configuration in this test, so the consumption-records row must
        // stay hidden.
        assertTrue("show_pay_record is off", !shown(person, R.id.person_center_consumption_records));
        assertTrue(!shown(person, R.id.person_center_recharge_record));

        assertEquals(SettingActivity.class.getName(), opened(person, R.id.person_center_setting));
        assertEquals(HelpActivity.class.getName(), opened(person, R.id.person_center_help));
        assertEquals(MyBookActivity.class.getName(), opened(person, R.id.person_center_mybook));
    }

    @Test
    public void loginOpensTheSignInScreenAndEachWayEndsNotSignedIn() throws Exception {
        TestServices.bindPrepareService();
        PersonActivity person = person();
        Intent signIn = tap(person, R.id.button_person_center_login);
        assertEquals(LoginDialogActivity.class.getName(), signIn.getComponent().getClassName());

        // by phone: the free SMS sign-in, sent after its five-second notice, is answered not signed in
        LoginDialogActivity bySms = Robolectric.buildActivity(LoginDialogActivity.class, signIn).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps in the clock's first 300 ms are ignored
        // The one-key button starts the SMS sign-in; the loop below waits up to about 10 seconds
        // for the dialog to finish.
        bySms.findViewById(R.id.btn_onekey_login_bottom).performClick();
        for (int i = 0; i < 40 && !bySms.isFinishing(); i++) {
            settle();
        }
        assertTrue(bySms.isFinishing());
        assertEquals("登录失败，未登录", ShadowToast.getTextOfLatestToast());
        // The personal centre still shows its login button, so the failed sign-in left it signed
        // out.
        assertTrue("the centre stays signed out", shown(person, R.id.button_person_center_login));

        // by account: its link, the register screen, an empty field, then the not-signed-in answer
        LoginDialogActivity again = Robolectric.buildActivity(LoginDialogActivity.class,
                tap(person, R.id.button_person_center_login)).setup().get();
        // The account link starts ParamUserPwdLoginActivity, which the test holds through the
        // MoreLoginActivity type.
        MoreLoginActivity account = Robolectric.buildActivity(ParamUserPwdLoginActivity.class,
                tap(again, R.id.btn_to_login_user)).setup().get();
        account.findViewById(R.id.btn_register).performClick();
        // The register screen is started for a result, so its intent is read from the for-result
        // queue, not from the plain started queue.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(account).getNextStartedActivityForResult().intent).setup().get();
        settle();
        register.findViewById(R.id.btn_onekey_register).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("请填写用户名、密码和验证码"));

        // The first click has both fields empty and must be refused at once with a toast; the name
        // and password are filled in only after that.
        account.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入登陆帐号", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.input_name)).setText("reader01");
        ((EditText) account.findViewById(R.id.input_pwd)).setText("secret");
        account.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("登录失败，未登录", ShadowToast.getTextOfLatestToast());
        // After the refused login the account screen finishes itself, and the centre still offers
        // login.
        assertTrue(account.isFinishing());
        assertTrue(shown(person, R.id.button_person_center_login));
    }

    @Test
    public void aRechargeIsPaidByPhoneAndTheRefusedCodeAndPaymentSayWhy() throws Exception {
        TestServices.bindPrepareService();
        // Pay way 2 is set before the amounts list opens; this test expects that setting to lead
        // to RechargeRDOActivity.
        AppConfigManager.getInstance(app).setPayWay(2);
        // person() is built inline, and its recharge tap's intent opens the amounts list.
        RechargeListActivity amounts = Robolectric.buildActivity(RechargeListActivity.class,
                tap(person(), R.id.person_center_recharge)).setup().get();
        ((ListView) amounts.findViewById(R.id.listview_recharge)).performItemClick(null, 0, 0);
        // the recharge is ordered with the server; its order address goes to the phone recharge
        Intent order = null;
        // Placing the order needs a server round trip, so this polls up to 40 settles for the next
        // started activity.
        for (int i = 0; i < 40 && (order = shadowOf(amounts).getNextStartedActivity()) == null; i++) {
            settle();
        }
        assertEquals(RechargeRDOActivity.class.getName(), order.getComponent().getClassName());
        // The params extra is a HashMap, and its url entry holds the order address. The prefix
        // check ties it to this test's server and the /page/rdo path.
        String url = (String) ((HashMap) order.getSerializableExtra("params")).get("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/page/rdo?order="));

        RechargeRDOActivity phone = Robolectric.buildActivity(RechargeRDOActivity.class, order).setup().get();
        // Records the toast count now, so that exactly two new toasts can be required below.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) phone.findViewById(R.id.edittext_phonenum)).setText("13800138000");
        phone.findViewById(R.id.button_identy).performClick();
        assertTrue("locked while the code is requested", !phone.findViewById(R.id.button_identy).isEnabled());
        settle();
        assertTrue("the refused request unlocks it at once", phone.findViewById(R.id.button_identy).isEnabled());
        ((EditText) phone.findViewById(R.id.edittext_identy)).setText("123456");
        phone.findViewById(R.id.button_ensurePay).performClick();
        settle();
        // After the refused payment, the confirm button is enabled again.
        assertTrue(phone.findViewById(R.id.button_ensurePay).isEnabled());
        // Two toasts: one for the refused code and one for the refused payment. For example, 3
        // toasts before means 5 after.
        assertEquals("code and payment refused, each with its reason", toasts + 2, ShadowToast.shownToastCount());
        assertEquals("支付未完成，未付费", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidRechargeWithNoBalanceStoredYetShowsTheNewBalance() throws Exception {
        payRecordSwitchOn();
        AppConfigManager.getInstance(app).setPayWay(2);
        PersonActivity person = person();
        // The intent from this tap is ignored; the test calls the static
        // RechargeListActivity.listener directly instead.
        tap(person, R.id.person_center_recharge);
        // the test's own paid answer to an asynchronous recharge (the stand-in answers unpaid)
        RechargeMsgResult paid = new RechargeMsgResult(RechargeMsgResult.RECHARGE_RETURN_SUCCESS);
        // These private fields are set by reflection: payStatus "2", userId "u1" and payNum 10.0.
        ReflectionHelpers.setField(paid, "payStatus", "2");
        ReflectionHelpers.setField(paid, "userId", "u1");
        ReflectionHelpers.setField(paid, "payNum", 10d);
        RechargeListActivity.listener.rechargeSuccess(paid);
        // A payNum of 10d is stored as the remaining balance and read back as the string "10.0".
        assertEquals("10.0", AppConfigManager.getInstance(app).getRemainSum());
        assertTrue("the user with an id sees the balance", shown(person, R.id.textview_sum_remain));
    }

    @Test
    public void aGalleryPhotoIsCroppedFromACopyAndTheUsersFileStaysAsItWas() throws Exception {
        // The photo is 2000 by 1600 pixels, saved as a JPEG at quality 80 in external storage.
        final File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        // Keeps the original bytes so the file can be compared byte for byte after the pick.
        byte[] before = Files.readAllBytes(photo.toPath());
        PersonActivity person = person();
        Uri picked = Uri.parse("content://gallery/images/7");
        // This cursor answers column index 0 for any column name, always finds a first row, and
        // returns the photo's path for any string column. So the picked URI resolves to the file
        // above.
        shadowOf(person.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }
        });
        // Tapping the avatar opens a chooser dialog, taken below as the latest dialog.
        person.findViewById(R.id.icon_person_center_fragment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_avatar_gallery).performClick();
        // Sends the gallery request its result: RESULT_OK with the picked URI as data.
        shadowOf(person).receiveResult(shadowOf(person).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The user's photo must be unchanged byte for byte.
        assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void theAvatarTakenWithTheCameraIsCroppedSavedAndShown() throws Exception {
        // Removes any earlier avatar, so the length check at the end can only pass after a new
        // save.
        new File(AppContext.HEAD_IMAGE_PATH).delete();
        PersonActivity person = person();
        person.findViewById(R.id.icon_person_center_fragment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_avatar_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(person).getNextStartedActivityForResult();

        // the camera app writes its photo where it was asked to
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg"));
        // Makes a 300 by 200 JPEG at the temp_head_image.jpg path the camera was asked to write.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        // The camera result carries no data intent; the photo is found through that file path.
        shadowOf(person).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // visible() makes the crop screen visible before the tests click Finish.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().visible().get();
        settle();
        // where the output cannot be opened for writing, nothing is saved and the crop screen stays
        new File(AppContext.HEAD_IMAGE_PATH).mkdirs();
        cropper.findViewById(R.id.btn_finish).performClick();
        // Waits for the save attempt's background work, then for what it posted, before checking
        // that the screen stayed open.
        TestServices.awaitLoads();
        settle();
        assertFalse(cropper.isFinishing());
        // Deletes the directory again so the second Finish can write the file.
        new File(AppContext.HEAD_IMAGE_PATH).delete();

        cropper.findViewById(R.id.btn_finish).performClick();
        for (int i = 0; i < 40 && !cropper.isFinishing(); i++) {
            settle();
        }
        // Passes the crop screen's result code and intent back to the centre's result handling, as
        // the system would.
        shadowOf(person).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(new File(AppContext.HEAD_IMAGE_PATH).length() > 0);
        ImageView icon = (ImageView) person.findViewById(R.id.icon_person_center_fragment);
        // A width of 300, the camera photo's width, shows that the saved image is the one on the
        // avatar.
        assertEquals(300, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void paidChaptersShowAsMonthRecordsAndTheButtonsLeadToTheMainScreen() throws Exception {
        BookInfo book = new BookInfo();
        book.bookid = "2001";
        book.bookname = "远山";
        BookDbUtil.insertBook(app, book);
        for (int i = 1; i <= 3; i++) {
            CatelogInfo chapter = new CatelogInfo();
            // Chapters c1 and c2 belong to book 2001, and c3 belongs to 2002, which has no book
            // row.
            chapter.bookid = i < 3 ? "2001" : "2002";
            chapter.catelogid = "c" + i;
            // The consume prices are the strings 0.11, 0.12 and 0.13.
            chapter.cmConsumePrice = "0.1" + i;
            // The first two chapters are paid now; the third in an older, fixed month.
            chapter.payTime = i < 3 ? TimeUtils.getCurrentTime() : "2025-01-05 10:00:00";
            BookDbUtil.insertCatelog(app, chapter);
        }
        payRecordSwitchOn();
        PersonActivity person = person();
        Intent records = tap(person, R.id.person_center_consumption_records);
        PayRecordActivity pay = Robolectric.buildActivity(PayRecordActivity.class, records).setup().get();
        ListView list = (ListView) pay.findViewById(R.id.pinnedListView);
        for (int i = 0; i < 40 && list.getAdapter() == null; i++) {
            settle();
        }
        PayRecordAdapter adapter = (PayRecordAdapter) list.getAdapter();
        // The current month holds only book 2001's chapters, so the list has a pinned header plus
        // one book row.
        assertEquals("month header and one row per book", 2, adapter.getCount());
        assertTrue(adapter.isPinnedSection(0));
        View row = adapter.getView(1, null, list);
        assertEquals("1、远山", ((TextView) row.findViewById(R.id.textview_book_name)).getText().toString());
        assertTrue(!shown(pay, R.id.relative_no_support_and_no_pay));

        // the month picker lists both months; picking the older one loads its records
        pay.findViewById(R.id.textview_spinner).performClick();
        // The month picker has two entries: the current month and the older one.
        assertEquals(2, pay.popListView.getAdapter().getCount());
        // Position 1 is the older month.
        pay.popListView.performItemClick(null, 1, 1);
        // Polls until the list gets a new adapter instance, which means that month's records have
        // loaded.
        for (int i = 0; i < 40 && list.getAdapter() == adapter; i++) {
            settle();
        }
        assertEquals("2025年01", ((PayRecordAdapter) list.getAdapter()).getItem(0).getPayMonth());
        // The older month also gives a header and one row, for book 2002.
        assertEquals(2, list.getAdapter().getCount());

        // The title's right button opens MainActivity and finishes the records screen.
        assertEquals(MainActivity.class.getName(), opened(pay, R.id.title_right));
        assertTrue(pay.isFinishing());
        // The same records intent builds a second screen to test the bookstore button.
        PayRecordActivity again = Robolectric.buildActivity(PayRecordActivity.class, records).setup().get();
        assertEquals(MainActivity.class.getName(), opened(again, R.id.button_go_bookstore));
    }

    @Test
    public void withTheSwitchOffTheRecordsScreenIsEmpty() {
        // With no pay-configuration override, the screen shows its empty panel and sets no
        // adapter.
        PayRecordActivity pay = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        assertTrue(shown(pay, R.id.relative_no_support_and_no_pay));
        assertNull(((ListView) pay.findViewById(R.id.pinnedListView)).getAdapter());
    }

    @Test
    public void settingsListTheAutoOrderBooksAndUntickingOneAsksEachTime() throws Exception {
        for (int i = 1; i <= 2; i++) {
            BookInfo book = new BookInfo();
            book.bookid = "300" + i;
            book.bookname = "书" + i;
            // payRemind is 1 for 3001 and 2 for 3002.
            book.payRemind = i; // 3002 orders automatically
            BookDbUtil.insertBook(app, book);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                tap(person(), R.id.person_center_setting)).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.listview_auto_order);
        // Only book 3002, the one with payRemind 2, is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each click on the row toggles the stored payRemind between 2 and 1.
        row.performClick();
        assertEquals("unchecked: confirm each time", 1, BookDbUtil.getBookInfo(app, "3002").payRemind);
        row.performClick();
        assertEquals("checked again: auto-order", 2, BookDbUtil.getBookInfo(app, "3002").payRemind);

        // The about link opens AgreementActivity with a title set for that page.
        Intent about = tap(setting, R.id.textview_about);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, about).setup().get();
        assertEquals("关于我们", ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void rechargeRecordsOpenFromTheCentreWhenTheServerOffersThem() throws Exception {
        // The recharge.record.type value is set before the centre is built; this test expects the
        // recharge-records row to open its screen with it.
        AppConfigManager.getInstance(app).putInt("recharge.record.type", 2);
        Intent records = tap(person(), R.id.person_center_recharge_record);
        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class, records).setup().get();
        assertEquals("充值记录", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    /** waits for the packages screen to list the server's one group of bags, expanded */
    public static ExpandableListView monthly(MonthlyPayCategoryActivity monthly) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) monthly.findViewById(R.id.month_expand_list);
        // Waits up to 40 settles, about 10 seconds, for the adapter to report a group.
        for (int i = 0; i < 40 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            settle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Group 0 must already be expanded, with no click needed.
        assertTrue(list.isGroupExpanded(0));
        return list;
    }

    @Test
    public void withTheServerOutOfReachTheMonthlyPackagesShowTheLastAnswerFromTheCache() throws Exception {
        monthly(Robolectric.buildActivity(MonthlyPayCategoryActivity.class).setup().get());
        // Port 1 makes the server address unreachable. The second screen must still show the one
        // group saved by the first load.
        NetConfigUtils.setServerIp(app, "127.0.0.1:1");
        monthly(Robolectric.buildActivity(MonthlyPayCategoryActivity.class).setup().get());
    }

    @Test
    public void aBagTappedWhileTheMonthlyPackagesRefreshOpensItsBook() throws Exception {
        monthly(Robolectric.buildActivity(MonthlyPayCategoryActivity.class).setup().get());
        // the cache load waits until the screen is up; then the main thread takes one step at a time
        CountDownLatch held = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time through SERIAL_EXECUTOR. This blocking task
        // keeps every task queued behind it waiting until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        MonthlyPayCategoryActivity monthly = Robolectric.buildActivity(MonthlyPayCategoryActivity.class).setup().get();
        // The latch is released only after setup, so the screen's loads start running once it is
        // up.
        held.countDown();
        ExpandableListView list = (ExpandableListView) monthly.findViewById(R.id.month_expand_list);
        // Runs one main-looper task per 10 ms, at most 400 times (about 4 seconds), and stops as
        // soon as a group appears. So the refresh's result, posted later, is still waiting in the
        // queue.
        for (int i = 0; i < 400 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the cached bag is shown and the refresh has its answer, not yet handed to the screen
        ((AsyncTask) ReflectionHelpers.getField(monthly, "webDataTask")).get(10, TimeUnit.SECONDS);
        // Flat position 1 is child 0 of the expanded group 0, since position 0 is the group row
        // itself.
        list.performItemClick(null, 1, list.getExpandableListAdapter().getChildId(0, 0));
        // The bookId 1001 comes from the bag data the server answered with.
        assertEquals("1001", shadowOf(monthly).getNextStartedActivity().getStringExtra("bookId"));
        // monthly settles the looper, so the queued refresh result is delivered; there must still
        // be one group, expanded.
        monthly(monthly);
    }
}
